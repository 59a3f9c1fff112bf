package cn.dorterix.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorterix.R;
import cn.dorterix.Ui;
import cn.dorterix.back.FloatingWindowService;
import cn.dorterix.back.UpdateService;
import cn.dorterix.service.BackendTestBase;
import cn.dorterix.service.MissingCallService;
import cn.dorterix.service.RegService;
import cn.dorterix.ui.blackwhite.BlackWhiteListActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.context.SystemContext;
import mobi.lorvirio.tomato.restclient.dao.SceneDataDao;
import mobi.lorvirio.tomato.restclient.service.OrderService;
import mobi.lorvirio.tomato.restclient.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, jobs 1-3: the settings screen and its rows, check for update, feedback, about, help, more operations. */
public class SettingsJobsTest extends BackendTestBase {
	private String token;

	@Before
	public void signIn() {
		token = signUp(PHONE, "123456");
	}

	private AppSetting setting() {
		return AppSetting.getInstance(ctx);
	}

	/** SettingActivity as MoreOperationActivity's settings row opens it. */
	private Activity settings() throws Exception {
		Activity more = Ui.start(new Intent(ctx, MoreOperationActivity.class));
		Ui.click(more, R.id.llSetting);
		return Ui.next(more);
	}

	private static String nextScreen(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private void enabledScene() {
		SceneData scene = new SceneData();
		scene.title = "开会";
		scene.phoneNumber = PHONE;
		scene.isEnabled = true;
		new SceneDataDao(ctx).insertSceneItem(scene);
	}

	@Test
	public void settingsRowsOpenTheScreensTheyName() throws Exception {
		Activity main = Ui.start(new Intent(ctx, MainActivity.class));
		shadowOf(main).clickMenuItem(R.id.menu_setting);
		Activity s = Ui.next(main);
		assertEquals(SettingActivity.class, s.getClass());
		int[] rows = {R.id.llSimInfo, R.id.llFeedBack, R.id.llAbout, R.id.llHelp, R.id.llStrategy};
		Class<?>[] screens = {UserInfoActivity.class, FeedBackActivity.class, AboutActivity.class,
				HelpActivitySetting.class, StrategyActivity.class};
		for (int i = 0; i < rows.length; i++) {
			Ui.click(s, rows[i]);
			assertEquals(screens[i].getName(), nextScreen(s));
		}
		// The expense calendar of a user who paid nothing shows an empty list.
		Ui.click(s, R.id.llCheckBlances);
		Activity expense = Ui.next(s);
		assertEquals(0, ((ListView) expense.findViewById(R.id.listView)).getAdapter().getCount());
		Ui.click(s, R.id.add_num_btn);
		Ui.clickDialog(BUTTON_POSITIVE);
		Intent register = shadowOf(s).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertTrue(register.getBooleanExtra("num_two", false));
	}

	@Test
	public void secondCardIsShownAndCanBeRemoved() throws Exception {
		RegService reg = RegService.getInstance(ctx);
		reg.getSignupCheckMsg("13987654321");
		reg.signupByCheckMsg(user("13987654321", "654321"), stub.smsSentTo("13987654321").replaceAll("\\D", ""), "sim2");
		Activity s = settings();
		assertTrue(Ui.texts(s).contains("13987654321"));
		assertFalse(s.findViewById(R.id.add_num_btn).isShown());
		Ui.click(s, R.id.llBinding2);
		Ui.clickDialog(BUTTON_POSITIVE);
		assertNull(setting().getPhoneNumber2());
		assertEquals(PHONE, setting().getPhoneNumber());
		assertTrue(shadowOf(s).getNextStartedActivity().getBooleanExtra("num_two", false));
	}

	@Test
	public void switchRowsStoreTheirStateAndApplyIt() throws Exception {
		Activity s = settings();
		Ui.click(s, R.id.btnVoiceMail);
		Ui.clickDialog(BUTTON_POSITIVE);
		assertTrue(setting().isVoiceBoxEnable());
		// The floating icon is on by default: the switch hides it (101), then shows it again (100).
		for (int operation : new int[] {101, 100}) {
			Ui.click(s, R.id.btnFloatIconSwitch);
			Intent floating = shadowOf((Application) ctx).getNextStartedService();
			assertEquals(FloatingWindowService.class.getName(), floating.getComponent().getClassName());
			assertEquals(operation, floating.getIntExtra("operation", 0));
			assertEquals(operation == 100, setting().isIconFloating());
		}
		Ui.click(s, R.id.btnSwitchLowBatterScene);
		Ui.clickDialog(BUTTON_POSITIVE);
		assertTrue(setting().isLowBatteryFlag());
		Ui.click(s, R.id.btnNotiSound);
		assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) ctx.getSystemService("audio")).getRingerMode());
		// Auto-refuse and unconditional forwarding need an enabled scene: refused with the code's message.
		Ui.click(s, R.id.btnAutoRefuse);
		assertTrue(Ui.texts(s).contains(s.getString(R.string.transfer_fail_open_promote)));
		assertFalse(setting().isAutoRefuse());
	}

	@Test
	public void rowsThatAskTheServerFollowItsAnswer() throws Exception {
		enabledScene();
		Activity s = settings();
		Ui.click(s, R.id.btnAutoRefuse);
		assertTrue(setting().isAutoRefuse());
		assertEquals(2, setting().getHour());
		// Unconditional forwarding fetches the forwarding number (807), then dials its code.
		Ui.click(s, R.id.btnUnconditionalTran);
		Ui.clickDialog(BUTTON_POSITIVE);
		assertEquals(Arrays.asList("**21*02100000000#"), Ui.dial(s));
		assertTrue(setting().isTransferCalled());
		// Restore defaults (726) switches off the scenes.
		Ui.click(s, R.id.llRecover);
		Ui.clickDialog(BUTTON_POSITIVE);
		assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new SceneDataDao(ctx).getEnabledSceneData(PHONE).isEmpty());
		// More voice mail (915) is billed: unpaid it fails and the count stays; paid it is added.
		Ui.click(s, R.id.tvGetMoreVoiceMail);
		assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
		assertEquals(10, setting().getVmTotalBalance());
		stub.setPaid(PHONE);
		Ui.click(s, R.id.tvGetMoreVoiceMail);
		assertEquals("获取成功", ShadowToast.getTextOfLatestToast());
		assertEquals(20, setting().getVmTotalBalance());
	}

	@Test
	public void aCallAnsweredAfterTheForwardingDialIsNotEnded() throws Exception {
		signUp("18912345678", "123456"); // a telecom number: the app ends its dial calls 3 s after they connect
		setting().setAllTransferCalled(true);
		Activity s = settings();
		Ui.click(s, R.id.btnUnconditionalTran);
		assertEquals(Arrays.asList("*720"), Ui.dial(s));
		assertFalse(setting().isTransferCalled());
		shadowOf((TelephonyManager) s.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(((Handler) ReflectionHelpers.getField(s, "stopCallHandler")).hasMessages(1));
	}

	@Test
	public void sceneServiceRefreshesTheForwardingNumberAndDialsTheCarrierCodes() throws Exception {
		Activity s = settings();
		Ui.click(s, R.id.btnSceneServiceSwitch);
		assertEquals(Arrays.asList("**67*02100000000#", "**62*02100000000#", "**61*02100000000#"), Ui.dial(s));
		assertEquals("02100000000", SystemContext.getInstance(ctx).getSettingPreferences().getString("ALL_NUMBER", null));
		assertTrue(setting().isSceneOpen());
	}

	/** The phone's contacts (ContactsContract.CommonDataKinds.Phone rows: contact id, name, number). */
	public static class Contacts extends ContentProvider {
		static String[][] rows;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			for (String[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The lines of the last contact upload, decrypted with the key the file name's time stamp gives. */
	private List<String> lastContactUpload(int uploads) throws Exception {
		List<String[]> all = stub.uploads();
		assertEquals(uploads, all.size());
		String[] upload = all.get(uploads - 1);
		assertEquals("/tomato/api/v1/userlogupload", upload[0]);
		String stamp = upload[2].replaceAll(".*_(\\d+)\\.txt", "$1");
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec((stamp + "0000000000").getBytes(), "DESede"));
		List<String> lines = new ArrayList<String>();
		for (String line : upload[3].trim().split("\r\n")) {
			String plain = new String(cipher.doFinal(Base64.getDecoder().decode(line)), StandardCharsets.UTF_8);
			lines.add(plain.substring(0, plain.lastIndexOf('|')));
		}
		return lines;
	}

	@Test
	public void contactSyncUploadsNewThenChangedContacts() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Contacts.rows = new String[][] {{"1", "张三", "13800000001"}, {"2", "李四", "13800000002"}};
		Activity s = settings();
		Ui.click(s, R.id.llSyncContact);
		Ui.clickDialog(BUTTON_POSITIVE);
		assertEquals(Arrays.asList("13800000001|张三|I", "13800000002|李四|I"), lastContactUpload(1));
		Contacts.rows[0][2] = "13800000009";
		Ui.click(s, R.id.llSyncContact);
		Ui.clickDialog(BUTTON_POSITIVE);
		assertEquals(Arrays.asList("13800000009|张三|U"), lastContactUpload(2));
		assertEquals(0, Utils.getContactCacheFile().listFiles().length);
	}

	@Test
	public void leavingTheGroupFromUserInfoSendsTheUserBackToRegistration() throws Exception {
		stub.setPaid(PHONE);
		new OrderService(ctx).buyGroupByBill("1", PHONE, token, "sim1");
		RegService.getInstance(ctx).loginByScret(user(PHONE, "123456"), "sim1");
		Activity s = settings();
		Ui.click(s, R.id.llSimInfo);
		Activity info = Ui.next(s);
		assertTrue(info.findViewById(R.id.llLogout).isShown());
		Ui.click(info, R.id.llLogout);
		Ui.clickDialog(BUTTON_POSITIVE);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals(RegisterActivity.class.getName(), nextScreen(info));
		assertTrue(setting().isFirstLaunch());
		assertEquals("", setting().getToken());
	}

	private Activity checkForUpdate(String version, String force) throws Exception {
		stub.setUpdate(version, force);
		Activity s = settings();
		Dialog shown = ShadowDialog.getLatestDialog();
		Ui.click(s, R.id.llUpdate);
		Ui.waitFor(() -> ShadowToast.getLatestToast() != null || ShadowDialog.getLatestDialog() != shown);
		return s;
	}

	@Test
	public void newerVersionIsDownloadedAndOpenedForInstall() throws Exception {
		Activity s = checkForUpdate("2.0", "0");
		assertTrue(Ui.texts(s).containsAll(Arrays.asList("下次再说", "立即更新")));
		Ui.clickDialog(BUTTON_NEUTRAL);
		Intent start = shadowOf((Application) ctx).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		assertTrue(Ui.waitFor(() -> shadowOf((Application) ctx).peekNextStartedActivity() != null));
		Intent install = shadowOf((Application) ctx).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/dorterix.apk")), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void forcedUpdateOffersOnlyUpdateOrExitAndNoNewerVersionSaysSo() throws Exception {
		Activity s = checkForUpdate("2.0", "1");
		List<String> texts = Ui.texts(s);
		assertTrue(texts.containsAll(Arrays.asList("立即更新", "退出")));
		assertFalse(texts.contains("下次再说"));
		s = checkForUpdate("1.0", "0");
		assertEquals("没有可更新版本", ShadowToast.getTextOfLatestToast());
		// UpdateActivity, which the host starts directly, shows its page.
		assertTrue(Ui.texts(Ui.start(new Intent(ctx, UpdateActivity.class))).contains("当前已是最新版本"));
	}

	@Test
	public void feedbackSendsTheTextAndRefusesAnEmptyOne() throws Exception {
		Activity s = settings();
		Ui.click(s, R.id.llFeedBack);
		Activity feedback = Ui.next(s);
		assertEquals("http://mobile.app-server.example:8081/tomato/mobile/feedback/" + PHONE,
				shadowOf((WebView) feedback.findViewById(R.id.webView)).getLastLoadedUrl());
		Ui.click(feedback, R.id.btnSubmit);
		assertTrue(Ui.texts(feedback).contains("请输入内容"));
		Ui.type(feedback, R.id.etFeedBack, "来电提醒很好用");
		Ui.click(feedback, R.id.btnSubmit);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void aboutHelpAndMoreOperationsShowTheirPagesAndOpenTheirScreens() throws Exception {
		stub.callRefused(PHONE, "13800000001");
		MissingCallService.getInstance(ctx).getMissingCallList(PHONE, token, "sim1");
		Activity main = Ui.start(new Intent(ctx, MainActivity.class));
		Ui.click(main, R.id.btnMore);
		Activity more = Ui.next(main);
		assertEquals("1", ((TextView) more.findViewById(R.id.tvSetMissCall)).getText().toString());
		assertFalse(more.findViewById(R.id.flSetVmNumTip).isShown());
		int[] rows = {R.id.llRingMarket, R.id.llAddressBook, R.id.llMissCall, R.id.llVoiceMsg, R.id.llSetting};
		Class<?>[] screens = {ShopActivity.class, BlackWhiteListActivity.class, MissedCallActivity.class,
				VoiceMsgContactActivity.class, SettingActivity.class};
		for (int i = 0; i < rows.length; i++) {
			Ui.click(more, rows[i]);
			assertEquals(screens[i].getName(), nextScreen(more));
		}
		Ui.click(more, R.id.llMyScene);
		assertTrue(more.isFinishing());

		Activity s = settings();
		Ui.click(s, R.id.llAbout);
		Activity about = Ui.next(s);
		assertEquals("http://mobile.app-server.example:8081/tomato/static/page/aboutus_1_3_6.html",
				shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
		// A download that breaks off is not kept as the cache.
		stub.dropMidway("/tomato/mobile/help");
		Ui.click(s, R.id.llHelp);
		Ui.next(s);
		File page = new File(Utils.getHtmlCacheFile(), "help");
		assertFalse(page.exists());
		stub.dropMidway(null);
		// Help is downloaded once into the page cache and shown from there.
		Ui.click(s, R.id.llHelp);
		Activity help = Ui.next(s);
		assertEquals("file://" + page.getPath(), shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("/tomato/mobile/help"));
	}
}
