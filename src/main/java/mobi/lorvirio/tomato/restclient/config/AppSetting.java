/*
 * Stores per-user and per-SIM app state as key-value pairs in the single settings
 * SharedPreferences store obtained from SystemContext, through one shared instance. Each setX
 * method opens a fresh editor, writes one key and commits it at once. No value is cached in this
 * object, so a write is visible to the next read. Keys ending in 2 mirror the primary keys for the
 * second SIM: saveUserInfoToLocal spreads a server user object over one of the two sets, and
 * removeSim2Data and resetSetting clear keys. The day, hour and minute setters also send a
 * broadcast while auto-refuse is on.
 */
package mobi.lorvirio.tomato.restclient.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import java.text.SimpleDateFormat;

import mobi.lorvirio.tomato.restclient.context.SystemContext;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;

/**
 * Holds only a Context and no setting values of its own; every read and write goes through
 * SystemContext to the shared preferences.
 */
public class AppSetting {

	/**
	 * Created lazily by getInstance and then reused by every caller in the process.
	 */
	private static AppSetting instance;
	/**
	 * Intent extra name under which setDay, setHour and setMinute put a state value, sent with the
	 * TRANSCALL_INTENT_ACTION action below.
	 */
	public static final String TRANSCALL_STATE = "transState";
	public static final String TRANSCALL_INTENT_ACTION = "transAction";
	public static final String AUTOREFUSE_BROADCAST = "refuse_bc";

	/**
	 * Values for the TRANSCALL_STATE extra; the only one this class sends is
	 * TRANSCALL_STATE_AUTOREFUSE (2).
	 */
	public static final int TRANSCALL_STATE_ALL = 1;
	public static final int TRANSCALL_STATE_AUTOREFUSE = 2;
	public static final int TRANSCALL_STATE_ALL2 = 3;

	/**
	 * Creates the instance on the first call. Each later call overwrites the held context with the
	 * one passed in, so all later preference access on the shared instance goes through the most
	 * recent caller's context.
	 */
	public static AppSetting getInstance(Context context) {
		if (instance == null) {
			instance = new AppSetting(context);
		} else {
			instance.context = context;
		}
		return instance;
	}

	/**
	 * Most recent context given to getInstance, passed to SystemContext.getInstance on every read
	 * and write.
	 */
	private Context context;

	private AppSetting(Context context) {
		this.context = context;
	}

	/**
	 * When phoneType is exactly "sim2", copies the user into the SIM-2 keys; any other value,
	 * including null, selects the primary keys. A null user writes nothing. Every field goes
	 * through its own setter and commit, so the save is not atomic: if it stops partway, the keys
	 * already written keep their new values. When initEveryDay is false, getVmFlag() must return
	 * non-null, because equals is called on it directly.
	 */
	public void saveUserInfoToLocal(DorteRixUser user, String phoneType,
			boolean initEveryDay) {
		if (user != null) {
			if ("sim2".equals(phoneType)) {
				// On the daily re-init, token, user balance, phone number and voice-box flag are
				// kept as they are. Only the group, VIP, voice-mail balance and permission fields
				// below are refreshed.
				if (!initEveryDay) {
					setBindEmail2(user.getEmail());
					setToken2(user.getToken());

					// Only a vm flag of exactly "1" enables the voice box; any other string stores
					// false.
					if (user.getVmFlag().equals("1")) {
						setVoiceBoxe2(true);
					} else {
						setVoiceBoxe2(false);
					}
					setUserBalance2(user.getUserBalance());
					setPhoneNumber2(user.getPhoneNum());
				}

				// A user with no group info gets a fixed default group name, so the key is still
				// overwritten on every save.
				if (user.getGroupInfo() == null) {
					setGroupName2("普通用户");
				} else {
					setGroupName2(user.getGroupInfo().getGroupName());
				}
				setVipValue2(user.isVip());
				// The SIM-2 VM total balance is written on every save, including the daily init,
				// as in the primary branch.
				setVmTotalBalance2(user.getVmBalance());
				setVmBalanceUsed2(user.getVmBalanceUse());
				// Only a message-send flag of exactly 1 allows contact upload; 0 or any other
				// number stores false.
				if (user.getMsgSendFlag() == 1) {
					setCanUploadContact2(true);
				} else {
					setCanUploadContact2(false);
				}
				// A null VIP end date is stored as an empty string. The getter's null default
				// therefore means the key was never written, not that there is no end date. A real
				// date is formatted as year-month-day with the default time zone.
				if (user.getVipEndDate() == null) {
					setVipExpDate2("");
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					setVipExpDate2(sdf.format(user.getVipEndDate()));
				}
				setUserGroupStatus2(user.getStatus());
				setNeedOpenCallForward2(user.isNeedCallForward());
				setCanLogoutGroup2(user.isCanLogoutGroup());
				// Email is written again outside the initEveryDay check, so the daily init
				// refreshes it as well.
				setBindEmail2(user.getEmail());

				// Only "1" sets the flag. Any other value, including null, leaves the stored
				// BindPass2 as it was, so this method never turns it off.
				if ("1".equals(user.getSetPass())) {
					setBindPassFlag2(true);
				}
			} else {
				// Primary-SIM branch: same fields and the same initEveryDay split as above, but
				// under the unsuffixed keys.
				if (!initEveryDay) {
					setToken(user.getToken());
					setUserBalance(user.getUserBalance());
					setPhoneNumber(user.getPhoneNum());
					if (user.getVmFlag().equals("1")) {
						setVoiceBoxe(true);
					} else {
						setVoiceBoxe(false);
					}
					setBindEmail(user.getEmail());
				}

				if (user.getGroupInfo() == null) {
					setGroupName("普通用户");
				} else {
					setGroupName(user.getGroupInfo().getGroupName());
				}
				setVipValue(user.isVip());
				setVmTotalBalance(user.getVmBalance());
				setVmBalanceUsed(user.getVmBalanceUse());
				if (user.getMsgSendFlag() == 1) {
					setCanUploadContact(true);
				} else {
					setCanUploadContact(false);
				}

				if (user.getVipEndDate() == null) {
					setVipExpDate("");
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					setVipExpDate(sdf.format(user.getVipEndDate()));
				}
				setUserGroupStatus(user.getStatus());
				setNeedOpenCallForward(user.isNeedCallForward());
				setCanLogoutGroup(user.isCanLogoutGroup());
				// As in the SIM-2 branch, email is written outside the initEveryDay check, so the
				// daily init refreshes it too.
				setBindEmail(user.getEmail());
				// As in the SIM-2 branch, "1" sets BindPass, but nothing in this method resets it
				// to false.
				if ("1".equals(user.getSetPass())) {
					setBindPassFlag(true);
				}
			}
		}
	}

	/**
	 * Removes the listed SIM-2 keys in one editor and one commit, so they disappear together. Keys
	 * not listed, such as BindEmail2, vmNum2, missCallNum2, TransferCalled2, LowBattery2,
	 * SceneSid2, RegNumber2, the InitSim2 flags and ShowBindPassDialog2, keep their values.
	 * Afterwards getPhoneNumber2 returns null, so both haveRegTwoNumber and isPhoneNumber2Exist
	 * return false.
	 */
	public void removeSim2Data() {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.remove("AllCallTransfer2");
		editor.remove("SceneCausedRefuse2");
		editor.remove("tokenDisable2");
		editor.remove("noAnswerTranCalled2");
		editor.remove("token2");
		editor.remove("isVip2");
		editor.remove("VmTotalBalance2");
		editor.remove("sceneStatus2");
		editor.remove("VmBalanceUsed2");
		editor.remove("num_two");
		editor.remove("sceneStatus2");
		editor.remove("UploadContact2");
		editor.remove("LogoutGroup2");
		editor.remove("groupName2");
		editor.remove("UserGroupStatus2");
		editor.remove("voiceBox2");
		editor.remove("VipExpDate2");
		editor.remove("balance2");
		editor.remove("NeedOpenCallForward2");
		editor.remove("LogoutGroup2");
		editor.remove("LowBatteryFlag2");
		editor.remove("IndepScret2");
		editor.remove("BindPass2");
		editor.remove("ContactHaveSync2");
		editor.commit();
	}

	/**
	 * Returns an empty string, not null, when no token has been saved.
	 */
	public String getToken() {
		String token = SystemContext.getInstance(context)
				.getSettingPreferences().getString("token", "");
		return token;
	}

	/**
	 * Like every setter here, commits on the calling thread and discards commit's boolean result.
	 */
	public void setToken(String token) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putString("token", token);
		editor.commit();
	}

	/**
	 * SIM-2 token under its own key, so the two SIMs' tokens never overwrite each other.
	 */
	public String getToken2() {
		String token = SystemContext.getInstance(context)
				.getSettingPreferences().getString("token2", "");
		return token;
	}

	public void setToken2(String token) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putString("token2", token);
		editor.commit();
	}

	/**
	 * Defaults to an empty string, unlike getPhoneNumber2, which defaults to null;
	 * haveRegTwoNumber calls equals on this value.
	 */
	public String getPhoneNumber() {
		String number = SystemContext.getInstance(context)
				.getSettingPreferences().getString("phoneNumber", "");
		return number;
	}

	public void setPhoneNumber(String number) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putString("phoneNumber", number);
		editor.commit();
	}

	/**
	 * Empty string until setLastAppVersion has run.
	 */
	public String getLastAppVersion() {
		String version = SystemContext.getInstance(context)
				.getSettingPreferences().getString("appVersion", "");
		return version;
	}

	public void setLastAppVersion(String version) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putString("appVersion", version);
		editor.commit();
	}

	/**
	 * Defaults to true, so the floating icon counts as shown until it is turned off.
	 */
	public boolean isIconFloating() {
		boolean show = SystemContext.getInstance(context)
				.getSettingPreferences().getBoolean("floatingIconShow", true);
		return show;
	}

	public void setIconFLoating(boolean isFloating) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("floatingIconShow", isFloating);
		editor.commit();
	}

	/**
	 * False when unset; set by the last full save from the user's vm flag.
	 */
	public boolean isVoiceBoxEnable() {
		boolean voiceOpen = SystemContext.getInstance(context)
				.getSettingPreferences().getBoolean("voiceBox", false);
		return voiceOpen;
	}

	public void setVoiceBoxe(boolean enable) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("voiceBox", enable);
		editor.commit();
	}

	public boolean isVoiceBoxEnable2() {
		boolean voiceOpen = SystemContext.getInstance(context)
				.getSettingPreferences().getBoolean("voiceBox2", false);
		return voiceOpen;
	}

	public void setVoiceBoxe2(boolean enable) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("voiceBox2", enable);
		editor.commit();
	}

	/**
	 * True until setFirstLaunch(false) is stored; resetSetting clears the key and so makes this
	 * return true again.
	 */
	public boolean isFirstLaunch() {
		boolean isFirst = SystemContext.getInstance(context)
				.getSettingPreferences().getBoolean("isFirst", true);
		return isFirst;
	}

	public void setFirstLaunch(boolean first) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("isFirst", first);
		editor.commit();
	}

	/**
	 * Scene flag for the primary SIM; removeSim2Data clears only its SIM-2 twin.
	 */
	public boolean isSceneOpen() {
		boolean open = SystemContext.getInstance(context)
				.getSettingPreferences().getBoolean("sceneStatus", false);
		return open;
	}

	public void setSceneOpen(boolean open) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("sceneStatus", open);
		editor.commit();
	}

	public boolean isSceneOpen2() {
		boolean open = SystemContext.getInstance(context)
				.getSettingPreferences().getBoolean("sceneStatus2", false);
		return open;
	}

	public void setSceneOpen2(boolean open) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("sceneStatus2", open);
		editor.commit();
	}

	/**
	 * Controls whether setDay, setHour and setMinute send their broadcast.
	 */
	public boolean isAutoRefuse() {
		boolean refuse = SystemContext.getInstance(context)
				.getSettingPreferences().getBoolean("autoRefuse", false);
		return refuse;
	}

	public void setAutoRefuse(boolean refuse) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("autoRefuse", refuse);
		editor.commit();
	}

	public boolean isSceneCausedRefuse() {
		boolean refuse = SystemContext.getInstance(context)
				.getSettingPreferences().getBoolean("SceneCausedRefuse", false);
		return refuse;
	}

	public void setSceneCausedRefuse(boolean refuse) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("SceneCausedRefuse", refuse);
		editor.commit();
	}

	/**
	 * SIM-2 counterpart, removed by removeSim2Data.
	 */
	public boolean isSceneCausedRefuse2() {
		boolean refuse = SystemContext.getInstance(context)
				.getSettingPreferences()
				.getBoolean("SceneCausedRefuse2", false);
		return refuse;
	}

	public void setSceneCausedRefuse2(boolean refuse) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("SceneCausedRefuse2", refuse);
		editor.commit();
	}

	/**
	 * Stored as a float; the getter returns 2 when nothing has been saved.
	 */
	public void setGlobeSceneTime(float time) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putFloat("globeSceneTime", time);
		editor.commit();
	}

	public float getGlobeSceneTime() {
		float time = SystemContext.getInstance(context)
				.getSettingPreferences().getFloat("globeSceneTime", 2);
		return time;
	}

	/**
	 * saveUserInfoToLocal writes this on every save, including the daily init.
	 */
	public void setVipValue(boolean isVip) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("isVip", isVip);
		editor.commit();
	}

	public void setVipValue2(boolean isVip) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("isVip2", isVip);
		editor.commit();
	}

	/**
	 * False until a save stores the user's VIP state.
	 */
	public boolean isVip() {
		boolean isVip = SystemContext.getInstance(context)
				.getSettingPreferences().getBoolean("isVip", false);
		return isVip;
	}

	public boolean isVip2() {
		boolean isVip = SystemContext.getInstance(context)
				.getSettingPreferences().getBoolean("isVip2", false);
		return isVip;
	}

	/**
	 * Defaults to true, like isFirstLaunch, so a fresh or reset store asks for the guide.
	 */
	public boolean isNeedGuide() {
		boolean need = SystemContext.getInstance(context)
				.getSettingPreferences().getBoolean("needGuide", true);
		return need;
	}

	public void setNeedGuide(boolean need) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("needGuide", need);
		editor.commit();
	}

	public void setRegPhoneNumber(String number) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putString("RegNumber", number);
		editor.commit();
	}

	/**
	 * Reads RegNumber2 with an empty-string default; no method in this class writes that key.
	 */
	public String getRegPhoneNumber2() {
		String number = SystemContext.getInstance(context)
				.getSettingPreferences().getString("RegNumber2", "");
		return number;
	}

	public String getRegPhoneNumber() {
		String number = SystemContext.getInstance(context)
				.getSettingPreferences().getString("RegNumber", "");
		return number;
	}

	/**
	 * Stores the given long unchanged; the getter returns 0 when nothing has been saved.
	 */
	public void setGetCodeTime(long time) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putLong("GetCodeTime", time);
		editor.commit();
	}

	public long getGetCodeTime() {
		long time = SystemContext.getInstance(context)
				.getSettingPreferences().getLong("GetCodeTime", 0);
		return time;
	}

	/**
	 * Clears every key in the settings store for both SIMs, not only the SIM-2 keys. Every getter
	 * then falls back to its default: for example, isFirstLaunch and isNeedGuide return true
	 * again, getToken returns "" and getPhoneNumber2 returns null.
	 */
	public void resetSetting() {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Empty string until an id is saved.
	 */
	public String getGexinClientId() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getString("gexinClientId", "");
	}

	public void setGexinClientId(String id) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putString("gexinClientId", id);
		editor.commit();
	}

	/**
	 * Total and used VM balances are separate int keys, each defaulting to 0; saveUserInfoToLocal
	 * writes both on every save.
	 */
	public void setVmTotalBalance(int total) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putInt("VmTotalBalance", total);
		editor.commit();
	}

	public int getVmTotalBalance() {
		int total = SystemContext.getInstance(context)
				.getSettingPreferences().getInt("VmTotalBalance", 0);
		return total;
	}

	public void setVmTotalBalance2(int total) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putInt("VmTotalBalance2", total);
		editor.commit();
	}

	public int getVmTotalBalance2() {
		int total = SystemContext.getInstance(context)
				.getSettingPreferences().getInt("VmTotalBalance2", 0);
		return total;
	}

	/**
	 * Logs the value before writing it.
	 */
	public void setVmBalanceUsed(int used) {
		Log.i("dorterix", "setVmBalanceUsed:" + used);
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putInt("VmBalanceUsed", used);
		editor.commit();
	}

	public int getVmBalanceUsed() {
		int used = SystemContext.getInstance(context)
				.getSettingPreferences().getInt("VmBalanceUsed", 0);
		return used;
	}

	/**
	 * Logs the same message as setVmBalanceUsed, so the log line alone does not tell the two SIMs
	 * apart.
	 */
	public void setVmBalanceUsed2(int used) {
		Log.i("dorterix", "setVmBalanceUsed:" + used);
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putInt("VmBalanceUsed2", used);
		editor.commit();
	}

	public int getVmBalanceUsed2() {
		int used = SystemContext.getInstance(context)
				.getSettingPreferences().getInt("VmBalanceUsed2", 0);
		return used;
	}

	public void setAllCallTransferEnable(boolean enable) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("AllCallTransfer", enable);
		editor.commit();
	}

	/**
	 * While the key is unset, the default is computed on each call: true only when SystemContext's
	 * channel id equals "26". Once a value is saved, the channel no longer matters. getChannelId
	 * must return non-null here, because equals is called on it.
	 */
	public boolean isSetAllCallTransfer() {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		boolean trans = settingPreferences.getBoolean("AllCallTransfer",
				SystemContext.getInstance(context).getChannelId().equals("26"));
		return trans;
	}

	/**
	 * Writes TransferCalled, the key read by isTransferCalled.
	 */
	public void setAllTransferCalled(boolean called) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("TransferCalled", called);
		editor.commit();
	}

	public boolean isTransferCalled() {
		boolean called = SystemContext.getInstance(context)
				.getSettingPreferences().getBoolean("TransferCalled", false);
		return called;
	}

	public boolean isTransferCalled2() {
		boolean called = SystemContext.getInstance(context)
				.getSettingPreferences().getBoolean("TransferCalled2", false);
		return called;
	}

	public void setAllTransferCalled2(boolean called) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("TransferCalled2", called);
		editor.commit();
	}

	/**
	 * Notification sound and vibration both default to true when unset.
	 */
	public void setNotiSound(boolean sound) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("notiSound", sound);
		editor.commit();
	}

	public boolean getNotiSound() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("notiSound", true);
	}

	public void setNotiVibrate(boolean vibrate) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("notiVibrate", vibrate);
		editor.commit();
	}

	public boolean getNotiVibrate() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("notiVibrate", true);
	}

	/**
	 * Counts are stored as given with a default of 0; there is no increment method, so a new count
	 * means reading, changing and writing back.
	 */
	public void setVmNum(int num) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putInt("vmNum", num);
		editor.commit();
	}

	public int getVmNum() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getInt("vmNum", 0);
	}

	public void setVmNum2(int num) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putInt("vmNum2", num);
		editor.commit();
	}

	public int getVmNum2() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getInt("vmNum2", 0);
	}

	/**
	 * Missed-call counts follow the same pattern, one key per SIM.
	 */
	public void setMissCallNum(int num) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putInt("missCallNum", num);
		editor.commit();
	}

	public int getMissCallNum() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getInt("missCallNum", 0);
	}

	public void setMissCallNum2(int num) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putInt("missCallNum2", num);
		editor.commit();
	}

	public int getMissCallNum2() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getInt("missCallNum2", 0);
	}

	/**
	 * Writes isNoAnswerTran, which defaults to false when read.
	 */
	public void SetNoAnswerTran(boolean tran) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("isNoAnswerTran", tran);
		editor.commit();
	}

	public boolean isNoAnswerTran() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("isNoAnswerTran", false);
	}

	/**
	 * Separate key from isNoAnswerTran; removeSim2Data clears only the SIM-2 twin.
	 */
	public void setNoAnswerTranCalled(boolean called) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("noAnswerTranCalled", called);
		editor.commit();
	}

	public boolean isNoAnswerTranCalled() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("noAnswerTranCalled", false);
	}

	public void setNoAnswerTranCalled2(boolean called) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("noAnswerTranCalled2", called);
		editor.commit();
	}

	public boolean isNoAnswerTranCalled2() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("noAnswerTranCalled2", false);
	}

	/**
	 * Stores the SIM-2 number under num_two, the key that getPhoneNumber2 reads and removeSim2Data
	 * removes.
	 */
	public void setPhoneNumber2(String num_two) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putString("num_two", num_two);
		editor.commit();
	}

	/**
	 * Returns null, not an empty string, when no SIM-2 number is stored.
	 */
	public String getPhoneNumber2() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getString("num_two", null);
	}

	/**
	 * True only when a SIM-2 number is stored and differs from the primary. Example: primary "A"
	 * and num_two "A" gives false, and an unset num_two gives false. num_two "" with primary "A"
	 * gives true, a case that isPhoneNumber2Exist rejects.
	 */
	public boolean haveRegTwoNumber() {
		return getPhoneNumber2() != null
				&& !getPhoneNumber().equals(getPhoneNumber2());
	}

	/**
	 * Unlike haveRegTwoNumber, treats an empty string as absent and does not compare with the
	 * primary number.
	 */
	public boolean isPhoneNumber2Exist() {
		return getPhoneNumber2() != null && !"".equals(getPhoneNumber2());
	}

	/**
	 * Commits the new day before broadcasting, so a receiver that reads getDay on receipt sees the
	 * new value. The broadcast carries TRANSCALL_STATE = 2 and is sent only while isAutoRefuse is
	 * true; with auto-refuse off, the value is just stored.
	 */
	public void setDay(int day) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putInt("day", day);
		editor.commit();
		if (isAutoRefuse()) {
			Intent intent = new Intent(TRANSCALL_INTENT_ACTION);
			intent.putExtra(TRANSCALL_STATE, TRANSCALL_STATE_AUTOREFUSE);
			SystemContext.getInstance(context).getContext()
					.sendBroadcast(intent);
		}
	}

	/**
	 * 0 when unset.
	 */
	public int getDay() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getInt("day", 0);
	}

	/**
	 * Same commit-then-broadcast order as setDay.
	 */
	public void setHour(int hour) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putInt("hour", hour);
		editor.commit();
		if (isAutoRefuse()) {
			Intent intent = new Intent(TRANSCALL_INTENT_ACTION);
			intent.putExtra(TRANSCALL_STATE, TRANSCALL_STATE_AUTOREFUSE);
			SystemContext.getInstance(context).getContext()
					.sendBroadcast(intent);
		}

	}

	public int getHour() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getInt("hour", 0);
	}

	/**
	 * Same as setHour. Setting day, hour and minute in a row with auto-refuse on sends three
	 * separate broadcasts.
	 */
	public void setMinute(int minute) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putInt("minute", minute);
		editor.commit();
		if (isAutoRefuse()) {
			Intent intent = new Intent(TRANSCALL_INTENT_ACTION);
			intent.putExtra(TRANSCALL_STATE, TRANSCALL_STATE_AUTOREFUSE);
			SystemContext.getInstance(context).getContext()
					.sendBroadcast(intent);
		}
	}

	public int getMinute() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getInt("minute", 0);
	}

	/**
	 * Stored as a long; 0 when never set.
	 */
	public void setAutoRefuseStartTime(long time) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putLong("refuseStartTm", time);
		editor.commit();
	}

	public long getAutoRefuseStartTime() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getLong("refuseStartTm", 0);
	}

	/**
	 * Defaults to false; removeSim2Data removes the SIM-2 twin.
	 */
	public boolean isTokenDisable() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("tokenDisable", false);
	}

	public void setTokenDisable(boolean tokenDisable) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("tokenDisable", tokenDisable);
		editor.commit();
	}

	public boolean isTokenDisable2() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("tokenDisable2", false);
	}

	public void setTokenDisable2(boolean tokenDisable) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("tokenDisable2", tokenDisable);
		editor.commit();
	}

	/**
	 * Stored as given; the getter returns 0 when unset.
	 */
	public void setInitEveryDayTime(long time) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putLong("initTime", time);
		editor.commit();
	}

	public long getInitEveryDayTime() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getLong("initTime", 0);
	}

	/**
	 * Stored as given, with a default of 0.
	 */
	public void setSceneServiceClickCount(int count) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putInt("clickCount", count);
		editor.commit();
	}

	public int getSceneServiceClickCount() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getInt("clickCount", 0);
	}

	public void setJumpFlag(boolean flag) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("jumpFlag", flag);
		editor.commit();
	}

	public boolean isJumpFlag() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("jumpFlag", false);
	}

	/**
	 * Stores the double as Java's string form: 12.5 becomes "12.5" and 10 becomes "10.0". The
	 * getter returns that string, or "0" when unset, so a reader must accept both forms.
	 */
	public void setUserBalance(double recharge) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putString("balance", recharge + "");
		editor.commit();
	}

	public String getUserBalance() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getString("balance", "0");
	}

	/**
	 * Same string conversion as setUserBalance, under balance2.
	 */
	public void setUserBalance2(double recharge) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putString("balance2", recharge + "");
		editor.commit();
	}

	public String getUserBalance2() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getString("balance2", "0");
	}

	/**
	 * Empty string until a save sets it.
	 */
	public void setGroupName(String gName) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putString("groupName", gName);
		editor.commit();
	}

	public String getGroupName() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getString("groupName", "");
	}

	public void setGroupName2(String gName) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putString("groupName2", gName);
		editor.commit();
	}

	public String getGroupName2() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getString("groupName2", "");
	}

	/**
	 * An empty string means the last save had no end date; null, the getter's default, means no
	 * save has written the key.
	 */
	public void setVipExpDate(String expDate) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putString("VipExpDate", expDate);
		editor.commit();
	}

	public String getVipExpDate() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getString("VipExpDate", null);
	}

	public void setVipExpDate2(String expDate) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putString("VipExpDate2", expDate);
		editor.commit();
	}

	public String getVipExpDate2() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getString("VipExpDate2", null);
	}

	/**
	 * Status string copied straight from the user object; empty when unset.
	 */
	public void setUserGroupStatus(String status) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putString("UserGroupStatus", status);
		editor.commit();
	}

	public String getUserGroupStatus() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getString("UserGroupStatus", "");
	}

	public void setUserGroupStatus2(String status) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putString("UserGroupStatus2", status);
		editor.commit();
	}

	public String getUserGroupStatus2() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getString("UserGroupStatus2", "");
	}
	
	/**
	 * Stores the given string under SceneSid, one key per SIM; the getter returns an empty string
	 * when unset.
	 */
	public void setLowBattertAllEnableSceneSid(String sid) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putString("SceneSid", sid);
		editor.commit();
	}
	
	public String getLowBattertAllEnableSceneSid() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getString("SceneSid", "");
	}

	public void setLowBattertAllEnableSceneSid2(String sid) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putString("SceneSid2", sid);
		editor.commit();
	}
	
	public String getLowBattertAllEnableSceneSid2() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getString("SceneSid2", "");
	}

	/**
	 * LowBattery and LowBatteryFlag are separate keys with separate accessors; removeSim2Data
	 * removes LowBatteryFlag2 but not LowBattery2.
	 */
	public void setLowBattery(boolean flag) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("LowBattery", flag);
		editor.commit();
	}

	public boolean isLowBattery() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("LowBattery", false);
	}

	public void setLowBattery2(boolean flag) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("LowBattery2", flag);
		editor.commit();
	}

	public boolean isLowBattery2() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("LowBattery2", false);
	}

	/**
	 * Set from the message-send flag in saveUserInfoToLocal; false when unset.
	 */
	public void setCanUploadContact(boolean flag) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("UploadContact", flag);
		editor.commit();
	}

	public boolean isCanUploadContact() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("UploadContact", false);
	}

	public void setCanUploadContact2(boolean flag) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("UploadContact2", flag);
		editor.commit();
	}

	public boolean isCanUploadContact2() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("UploadContact2", false);
	}

	/**
	 * A single InCall key shared by both SIMs; there is no SIM-2 variant.
	 */
	public void setInCall(boolean flag) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("InCall", flag);
		editor.commit();
	}

	public boolean isInCall() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("InCall", false);
	}

	/**
	 * Copied from the user object on every save, including the daily init.
	 */
	public void setNeedOpenCallForward(boolean flag) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("NeedOpenCallForward", flag);
		editor.commit();
	}

	public boolean isNeedOpenCallForward() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("NeedOpenCallForward", false);
	}

	public void setNeedOpenCallForward2(boolean flag) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("NeedOpenCallForward2", flag);
		editor.commit();
	}

	public boolean isNeedOpenCallForward2() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("NeedOpenCallForward2", false);
	}

	/**
	 * Copied from the user object on every save; removeSim2Data removes the SIM-2 twin.
	 */
	public void setCanLogoutGroup(boolean flag) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("LogoutGroup", flag);
		editor.commit();
	}

	public boolean isCanLogoutGroup() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("LogoutGroup", false);
	}

	public void setCanLogoutGroup2(boolean flag) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("LogoutGroup2", flag);
		editor.commit();
	}

	public boolean isCanLogoutGroup2() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("LogoutGroup2", false);
	}

	/**
	 * LowBatteryFlag defaults to false; its SIM-2 twin is among the keys removeSim2Data removes.
	 */
	public void setLowBatteryFlag(boolean flag) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("LowBatteryFlag", flag);
		editor.commit();
	}

	public boolean isLowBatteryFlag() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("LowBatteryFlag", false);
	}

	public void setLowBatteryFlag2(boolean flag) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("LowBatteryFlag2", flag);
		editor.commit();
	}

	public boolean isLowBatteryFlag2() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("LowBatteryFlag2", false);
	}

	/**
	 * A full save writes this twice. getBindEmail returns null when unset, unlike most string
	 * getters here.
	 */
	public void setBindEmail(String emial) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putString("BindEmail", emial);
		editor.commit();
	}

	public void setBindEmail2(String email) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putString("BindEmail2", email);
		editor.commit();
	}

	public String getBindEmail() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getString("BindEmail", null);
	}

	public String getBindEmail2() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getString("BindEmail2", null);
	}

	/**
	 * saveUserInfoToLocal only ever passes true here; the flag goes back to false only through a
	 * direct call with false or through resetSetting.
	 */
	public void setBindPassFlag(boolean flag) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("BindPass", flag);
		editor.commit();
	}

	public boolean isBindPass() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("BindPass", false);
	}

	/**
	 * BindPass2 is removed by removeSim2Data, unlike the primary flag.
	 */
	public void setBindPassFlag2(boolean flag) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("BindPass2", flag);
		editor.commit();
	}

	public boolean isBindPass2() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("BindPass2", false);
	}

	/**
	 * The three InitSim2 flags have no primary-SIM counterpart, and removeSim2Data does not remove
	 * them, so they keep their values when the second SIM's data is removed.
	 */
	public void setInitSim2Scene(boolean isInit) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("InitSim2Scene", isInit);
		editor.commit();
	}
	
	public boolean isInitSim2Scene() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("InitSim2Scene", false);
	}
	
	public void setInitSim2Record(boolean isInit) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("InitSim2Record", isInit);
		editor.commit();
	}
	
	public boolean isInitSim2Record() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("InitSim2Record", false);
	}
	
	public void setInitSim2BWData(boolean isInit) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("InitSim2BW", isInit);
		editor.commit();
	}
	
	public boolean isInitSim2BWData() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("InitSim2BW", false);
	}	
	
	/**
	 * Defaults to false; removeSim2Data does not remove the SIM-2 twin.
	 */
	public void setShowBindPassDialog(boolean isShow) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("ShowBindPassDialog", isShow);
		editor.commit();
	}
	
	public boolean isShowBindPassDialog() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("ShowBindPassDialog", false);
	}	
	
	public void setShowBindPassDialog2(boolean isShow) {
		SharedPreferences settingPreferences = SystemContext.getInstance(
				context).getSettingPreferences();
		Editor editor = settingPreferences.edit();
		editor.putBoolean("ShowBindPassDialog2", isShow);
		editor.commit();
	}
	
	public boolean isShowBindPassDialog2() {
		return SystemContext.getInstance(context).getSettingPreferences()
				.getBoolean("ShowBindPassDialog2", false);
	}	
	
}
