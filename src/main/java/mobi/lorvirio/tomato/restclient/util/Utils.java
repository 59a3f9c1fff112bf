/*
 * Builds folder and file paths under one root on external storage and returns them as File objects
 * or strings. Folder getters create their folder when it is missing; the html and record URL
 * helpers only build a path from the URL's last segment. Other helpers query the device through
 * Android services and the SystemContext singleton, start dial, call and SMS screens, and look up
 * contact names and photos by phone number. Further helpers convert dp to pixels, half-hour times
 * to doubles and Chinese text to pinyin initials. The one piece of shared state is the random
 * string cached in Constants.RAD_NUMBER, and no call order is needed.
 */
package mobi.lorvirio.tomato.restclient.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import mobi.lorvirio.frameowrk.core.util.StringUtil;
import mobi.lorvirio.tomato.restclient.config.Constants;
import mobi.lorvirio.tomato.restclient.context.SystemContext;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

/**
 * Helpers for files under the "dorterix" folder on external storage, device queries, unit
 * conversion and string handling. All members are static.
 */
public class Utils {
	/**
	 * 获取图片缓存路径
	 */
	public static File getImageCacheFile() {

		// Every folder helper builds its path under the same "dorterix" root. The folder is created
		// on first use.
		String cacheFile = Environment.getExternalStorageDirectory()
				+ File.separator + "dorterix" + File.separator + "image";
		File file = new File(cacheFile);
		// mkdirs also creates the "dorterix" parent when it is missing, so no helper has to create
		// the root separately.
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Returns a path for a new .wav file named from the current time down to the millisecond. Only
	 * the folder is created, not the file, so two calls in the same millisecond return the same
	 * path.
	 */
	public static String getRandomReocordPath() {
		String reocordDir = Environment.getExternalStorageDirectory()
				+ File.separator + "dorterix" + File.separator + "record";
		File dirFile = new File(reocordDir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyyMMDDHHmmssSSS");
		String name = "record_" + sFormat.format(new Date()) + ".wav";

		return reocordDir + File.separator + name;
	}

	public static boolean isExternalStorageEnable() {
		// True only for a read-write mount; MEDIA_MOUNTED_READ_ONLY and every other state give
		// false. The folder getters do not call this before using storage.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取网页缓存路径
	 */
	public static File getHtmlCacheFile() {

		String cacheFile = Environment.getExternalStorageDirectory()
				+ File.separator + "dorterix" + File.separator + "html";
		File file = new File(cacheFile);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * 获取crash缓存路径
	 */
	public static File getCrashCacheFile() {

		String cacheFile = Environment.getExternalStorageDirectory()
				+ File.separator + "dorterix" + File.separator + "crash";
		File file = new File(cacheFile);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	
	/**
	 * 获取联系人缓存路径
	 */
	public static File getContactCacheFile() {

		String cacheFile = Environment.getExternalStorageDirectory()
				+ File.separator + "dorterix" + File.separator + "contact";
		File file = new File(cacheFile);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static String getHtmlFilePathFromUrl(String url) {
		String cacheFile = Environment.getExternalStorageDirectory()
				+ File.separator + "dorterix" + File.separator + "html";
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		return cacheFile + File.separator + fileName;
	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean isHtmlFileExits(String url) {
		String htmlDir = Environment.getExternalStorageDirectory()
				+ File.separator + "dorterix" + File.separator + "html";
		File file = new File(htmlDir);
		// This uses the same last-segment rule as getHtmlFilePathFromUrl, so both map a URL to the
		// same file. A null url throws NullPointerException.
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		File dirFile = new File(file, fileName);
		return dirFile.exists();
	}

	public static String getRecordRingFilePathFromUrl(String url) {
		String reocordDir = Environment.getExternalStorageDirectory()
				+ File.separator + "dorterix" + File.separator + "record";
		// The record folder is not created here, unlike in getRandomReocordPath.
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		return reocordDir + File.separator + fileName;
	}

	public static String getSysRingFilePathFromUrl(String url) {
		// Going through getSysRingPath creates the sysring folder as a side effect.
		String dir = getSysRingPath();
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		return dir + File.separator + fileName;
	}

	public static String getSysRingPath() {
		String reocordDir = Environment.getExternalStorageDirectory()
				+ File.separator + "dorterix" + File.separator + "sysring";
		File dirFile = new File(reocordDir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		return reocordDir;
	}

	public static String getVoiceMailFilePathFromUrl(String url) {
		String dir = getVoiceMailPath();
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		return dir + File.separator + fileName;
	}

	public static String getVoiceMailPath() {
		String reocordDir = Environment.getExternalStorageDirectory()
				+ File.separator + "dorterix" + File.separator + "voicemail";
		File dirFile = new File(reocordDir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		return reocordDir;
	}

	public static String getApkPath() {
		String reocordDir = Environment.getExternalStorageDirectory()
				+ File.separator + "dorterix" + File.separator + "apk_dir";
		File dirFile = new File(reocordDir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		return reocordDir;
	}

	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// Returns "" when the package has no version name. If the lookup throws, the exception
			// is only logged and "" is returned.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 services the system reports are scanned, and class names must match
		// exactly. A matching service beyond those 30 counts as not running.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		if (serviceList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	public static void sendCall(Activity context, String phoneNumber,
			String forward, int requestCode) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		// The tel: URI is built from forward. ACTION_CALL places the call at once and needs the
		// CALL_PHONE permission. The outcome returns to the activity under requestCode.
		Uri uri = Uri.parse("tel:" + forward);
		intent.setData(uri);
		context.startActivityForResult(intent, requestCode);
	}

	public static void sendDial(Activity context, String phoneNumber,
			String forward, int requestCode) {
		Uri uri = Uri.parse("tel:" + forward);
		// ACTION_DIAL only opens the dialer with the number filled in, so the user still presses
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * @Title: isSimAvailable
	 * @Description: 判断是否插卡有卡
	 * @param context
	 * @return boolean
	 */
	public static boolean isSimAvailable(Context context) {
		TelephonyManager mTelephonyManager = SystemContext.getInstance(context)
				.getTelephonyManager();
		// Any other state, such as absent, PIN-locked or unknown, counts as no usable SIM.
		if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			return true;
		}
		return false;
	}

	public static String getRandomStr() {
		// Builds a 16-character base-36 string once and caches it in Constants.RAD_NUMBER, so
		// later calls return it until the field is reset to "". Masking with MAX_VALUE clears the
		// sign bit, so no minus sign appears. Each chunk is 1 to 6 characters, so the loop runs
		// until it has at least 16 and then trims. A null field is not regenerated and null is
		// returned.
		if (("").equals(Constants.RAD_NUMBER)) {
			Random ran = new Random();
			StringBuffer sb = new StringBuffer();
			while (sb.length() < 16) {
				sb.append(Integer.toString(ran.nextInt() & Integer.MAX_VALUE,
						36));
			}
			Constants.RAD_NUMBER = sb.substring(0, 16);
		}
		return Constants.RAD_NUMBER;
	}

	public static int convertDipOrPx(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero because the int cast truncates toward zero. At density 1.5, 3
		// dp gives (int)(4.5 + 0.5) = 5 and -3 dp gives (int)(-4.5 - 0.5) = -5.
		return (int) (dip * scale + 0.5f * (dip >= 0 ? 1 : -1));
	}

	public static int convertPxOrDip(Context context, int px) {
		float scale = context.getResources().getDisplayMetrics().density;
		// This is the inverse with the same rounding. At density 2, 5 px gives (int)(2.5 + 0.5) =
		// 3 dp.
		return (int) (px / scale + 0.5f * (px >= 0 ? 1 : -1));
	}

	public static Date doubleToDate(double time) {
		// The value is read as hours of today. The whole part sets the hour, and any fraction over
		// 0.1 sets 30 minutes, so 9.5 gives 09:30 and 9.05 gives 09:00. Seconds and milliseconds
		// stay as they were at the current time, and hours of 24 or more roll into the next day.
		int stT = (int) Math.floor(time);
		Date date = new Date();
		date.setHours(stT);
		if (time - stT > 0.1) {
			date.setMinutes(30);
		} else {
			date.setMinutes(0);
		}
		return date;
	}

	public static double dateToDouble(Date date) {
		double time = date.getHours();
		// Any nonzero minute counts as half an hour, so 09:10 and 09:45 both give 9.5.
		if (date.getMinutes() != 0) {
			time += 0.5;
		}
		return time;
	}

	@SuppressWarnings("deprecation")
	public static int getWindowPxWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// widthPixels follows the display's current rotation.
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		return screenWidth;
	}

	public static int getTextColor(boolean isEnable) {
		return isEnable ? Color.parseColor("#FF1D8FFF") : Color
				.parseColor("#FF999999");
	}

	public static String converterToPinYin(String chinese) {
		String pinyinString = "";
		char[] charArray = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		try {
			for (int i = 0; i < charArray.length; i++) {
				// Characters up to code 128 are kept as they are. Each higher character becomes
				// the first letter of its first pinyin reading, so "张a" gives "za". A character
				// with no pinyin reading makes the library return null, and indexing it throws.
				// The catch then returns only the letters built before that character.
				if (charArray[i] > 128) {
					pinyinString += PinyinHelper.toHanyuPinyinStringArray(
							charArray[i], defaultFormat)[0].charAt(0);
				} else {
					pinyinString += charArray[i];
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pinyinString;
	}
	/**
	 * 根据电话号码取得联系人姓名
	 * 
	 * @param context
	 * @param address
	 * @return 联系人姓名
	 */
	public static String lookupPersonName(Context context, String address) {
		// This fixed name is returned when no contact matches or the query throws. Only the first
		// matching row is read.
		String personName = "未命名"; // 联系人姓名
		try {
			Uri personUri = Uri.withAppendedPath(
					PhoneLookup.CONTENT_FILTER_URI, address);
			Cursor phoneCursor = context.getContentResolver().query(
					personUri,
					new String[] { PhoneLookup.DISPLAY_NAME
							}, null, null, null);
			if (phoneCursor != null && phoneCursor.moveToFirst()) {
				// 取得联系人名字
				int indexPersonId = phoneCursor
						.getColumnIndex(PhoneLookup.DISPLAY_NAME);
				personName = phoneCursor.getString(indexPersonId);
			}
			phoneCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return personName;
	}
	/**
	 * 根据电话号码取得联系人头像
	 * 
	 * @param context
	 * @param address
	 * @return 联系人头像，未找到时为null
	 */
	public static Bitmap lookupPersonPhoto(Context context, String address) {
		Bitmap bitmap = null;
		Uri uriNumber2Contacts = Uri
				.parse("content://com.android.contacts/data/phones/filter/"
						+ address);
		Cursor cursorCantacts = context.getContentResolver().query(
				uriNumber2Contacts, null, null, null, null);

		// contact_id from the first matching phone row selects the contact whose photo is opened.
		// If there is no match or the contact has no photo, null is returned.
		if (cursorCantacts.moveToFirst()) {
			cursorCantacts.getColumnIndex(PhoneLookup.DISPLAY_NAME);
			Long contactID = cursorCantacts
					.getLong(cursorCantacts
							.getColumnIndex("contact_id"));
			Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
					contactID);
			InputStream input = ContactsContract.Contacts
					.openContactPhotoInputStream(context
							.getContentResolver(), uri);
			bitmap = BitmapFactory.decodeStream(input);
		}
		cursorCantacts.close();
		return bitmap;
	}

	/**
	 * 
	 * @Title: checkNetWork
	 * @Description: 检测网络连接
	 * @return boolean
	 */
	public static boolean checkNetWork(Context context) {
		// Uses the context held by the SystemContext singleton rather than the one passed in.
		return HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance(context).getContext());
	}

	/**
	 * 数字验证
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts whatever StringUtil.isNumeric accepts; no length or prefix rule is applied here.
		return StringUtil.isNumeric(mobiles);
	}

	public static void showLog(String log) {
		Log.d("dorterix", log);
	}

	public static String middleSub(String str, String leftTag, String rightTag) {
		// The slice starts one character past where leftTag begins, whatever leftTag's length. For
		// example, middleSub("a[b]c", "[", "]") gives "b". If either tag is missing, null is
		// returned.
		int lpos = str.indexOf(leftTag);
		if (lpos != -1) {
			int rpos = str.substring(lpos + 1).indexOf(rightTag);
			if (rpos != -1) {
				return str.substring(lpos + 1, lpos + 1 + rpos);
			}
		}
		return null;
	}

	public static Drawable getDrawable(String path) {

		return new BitmapDrawable(BitmapFactory.decodeFile(path));
	}

	public static String getDateStr(Date date) {
		SimpleDateFormat dateFormatter;
		// 获取当前时间
		Date cur = new Date(System.currentTimeMillis());
		// 比较当前时间和指定时间
		boolean sameDay = (date.getYear() == cur.getYear()
				&& date.getMonth() == cur.getMonth() && date.getDate() == cur
					.getDate()) ? true : false;
		// A date on today's calendar day shows only "HH:mm". Any other day shows the year, month
		// and day, then two spaces, then the time.
		if (!sameDay) {
			// 日期格式化
			dateFormatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm",
					Locale.CHINESE);
		} else {
			// 时间格式化
			dateFormatter = new SimpleDateFormat("HH:mm", Locale.CHINESE);
		}
		// 格式化
		String time = dateFormatter.format(date);
		return time;
	}

	public static boolean isTelecomByNumber(String number) {
		List<String> list = Arrays.asList(new String[] { "189", "180", "181",
				"153", "133" });
		// Only the first three characters are compared with the fixed prefixes, so a number with a
		// leading country code does not match. Null gives false, and a number shorter than three
		// characters throws StringIndexOutOfBoundsException.
		return number != null ? list.contains(number.substring(0, 3)) : false;
	}

	public static boolean isImsiAvailable(Context context) {
		String imsi = SystemContext.getInstance(context).getIMSI();
		// True only when the value from getIMSI is non-null and not empty.
		return !("").equalsIgnoreCase(imsi) && imsi != null;
	}

	public static String getAlpha(String str) {
		String s = "#";
		if (str == null) {
			return s;
		}
		if (str.trim().length() == 0) {
			return s;
		}
		// Returns the upper-cased first non-blank character when it is an ASCII letter, so " bob"
		// gives "B". It returns "#" for null, blank or any other first character, so "3d" gives
		// "#".
		char c = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			s = (c + "").toUpperCase();
		}
		return s;
	}

	public static void sendRechargeSMS(Activity context, String phoneNumber,
			String smsBody) {
		Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
		// This opens the messaging app with the number and body prefilled through the sms_body
		// extra. The user sends the message, so nothing is sent from here.
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", smsBody);
		context.startActivity(intent);
	}
}
