package cn.dorterix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;


import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.dorterix.R;
import cn.dorterix.Ui;
import cn.dorterix.back.GexinMsgReceiver;
import cn.dorterix.back.PhoneService;
import cn.dorterix.service.BackendTestBase;
import cn.dorterix.service.RegService;
import cn.dorterix.service.SceneService;
import cn.dorterix.view.widget.SceneTile;

import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.TransferSetting;
import mobi.lorvirio.tomato.restclient.dao.SceneDataDao;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the main screen, scenes, the time setting, scene service and forwarding, the low-battery scene. */
public class MainAndScenesJobsTest extends BackendTestBase {
	private static final String PHONE2 = "13912345679";
	private String token;

	@Before
	public void newInstall() throws Exception {
		// A new install: no 705 load count left by another test (BackendTestBase resets the rest).
		Field loadCount = MainActivity.class.getDeclaredField("loadCount");
		loadCount.setAccessible(true);
		loadCount.set(null, 0);
		token = signUp(PHONE, "123456");
	}

	/** The registered user starts the app from the launcher: index, welcome, main screen. */
	private Activity mainScreen() throws Exception {
		AppSetting.getInstance(ctx).setFirstLaunch(false);
		AppSetting.getInstance(ctx).setNeedGuide(false);
		Activity main = Ui.next(Ui.next(Ui.start(Ui.launcherIntent())));
		assertEquals(MainActivity.class, main.getClass());
		return main;
	}

	private SceneData sceneOnServer(String phone, String tok, String phoneType, String title, long ringId) {
		SceneData scene = new SceneData();
		scene.phoneNumber = phone;
		scene.title = title;
		scene.ringId = ringId;
		scene.sysType = "default";
		scene.endTime = 24;
		assertTrue(SceneService.getInstance(ctx).insertSceneData(scene, tok, phoneType));
		return scene;
	}

	private void registerSecondCard() {
		RegService reg = RegService.getInstance(ctx);
		assertTrue(reg.getSignupCheckMsg(PHONE2));
		reg.signupByCheckMsg(user(PHONE2, "654321"), stub.smsSentTo(PHONE2).replaceAll("\\D", ""), "sim2");
		assertTrue(AppSetting.getInstance(ctx).haveRegTwoNumber());
	}

	private static List<View> rowViews(Activity main) {
		ListView list = (ListView) main.findViewById(R.id.listViewScene);
		shadowOf(list).populateItems();
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	/** Waits for the main screen's scene rows, "title: state", to read as expected. */
	private static void assertRows(Activity main, String... expected) throws Exception {
		List<String> rows = new ArrayList<>();
		Ui.waitFor(() -> {
			rows.clear();
			rowViews(main).forEach(r -> rows.add(text(r, R.id.tvContactName) + ": " + text(r, R.id.tvVoiceMsgTime)));
			return rows.equals(List.of(expected));
		});
		assertEquals(List.of(expected), rows);
	}

	private static View row(Activity main, String title) {
		return rowViews(main).stream().filter(r -> text(r, R.id.tvContactName).equals(title)).findFirst().get();
	}

	private static void switchRow(Activity main, String title) {
		row(main, title).findViewById(R.id.btnSceneOnOff).performClick();
		Ui.idle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The scenes the stand-in holds for the number (705), as "title: on|off". */
	private List<String> onServer(String phone, String tok, String phoneType) {
		DorteRixUser u = user(phone, null);
		u.setToken(tok);
		List<String> scenes = new ArrayList<>();
		SceneService.getInstance(ctx).initSysSceneData(u, phoneType).forEach(s -> scenes.add(s.title + ": " + (s.isEnabled ? "on" : "off")));
		return scenes;
	}

	/** What the activity asked the phone to call or dial; the phone app then returns to it. */
	private static String dialled(Activity activity) throws Exception {
		Ui.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		IntentForResult call = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(call.intent, Activity.RESULT_CANCELED, null);
		Ui.idle();
		return call.intent.getAction().replace("android.intent.action.", "") + " " + call.intent.getData();
	}

	/** The screen the activity opened last, waiting for it. */
	private static Intent opened(Activity activity) throws Exception {
		Ui.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** What the device does with an intent for a singleTask activity already open: brings that one back. */
	private static void backTo(ActivityController<? extends Activity> open, Intent intent) throws Exception {
		assertEquals(open.get().getClass().getName(), intent.getComponent().getClassName());
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, open.get().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode);
		open.pause().stop().newIntent(intent).restart().start().resume();
		Ui.idle();
	}

	// ---- job 1: the main screen

	@Test
	public void mainScreenListsTheServersScenesAndReportsTheDevice() throws Exception {
		new GexinMsgReceiver().onReceive(ctx, new Intent().putExtra("action", 10002).putExtra("clientid", "cid-1"));
		new SceneDataDao(ctx).deleteSceneItem(sceneOnServer(PHONE, token, "sim1", "开会", 41)); // none on the phone yet
		Activity main = mainScreen();
		assertRows(main, "开会: 未开启");
		assertTrue(Ui.waitFor(() -> "cid-1".equals(stub.clientIdOf(PHONE)))); // 913, after 911
		assertEquals("1.0", AppSetting.getInstance(ctx).getLastAppVersion());
	}

	@Test
	public void scenesSwitchOnAndOffAndAnOpenOneIsNotDeleted() throws Exception {
		sceneOnServer(PHONE, token, "sim1", "开会", 41);
		sceneOnServer(PHONE, token, "sim1", "开车", 42);
		Activity main = mainScreen();
		switchRow(main, "开会"); // 706
		assertRows(main, "开会: 已开启", "开车: 未开启");
		switchRow(main, "开车"); // 709 closes 开会, 706 opens 开车
		assertRows(main, "开车: 已开启", "开会: 未开启");
		assertEquals(List.of("开会: off", "开车: on"), onServer(PHONE, token, "sim1"));

		row(main, "开车").performLongClick();
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("情景打开的情况下不能删除", ShadowToast.getTextOfLatestToast());
		row(main, "开会").performLongClick();
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE); // 707
		assertRows(main, "开车: 已开启");
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("开车: on"), onServer(PHONE, token, "sim1"));
	}

	@Test
	public void aLongPressOnASceneTileOnlyAsksToDeleteIt() throws Exception {
		Activity main = mainScreen();
		SceneTile tile = new SceneTile(main);
		List<String> asked = new ArrayList<>();
		tile.onTileClickListener = (scene, t) -> asked.add("switch");
		tile.onTileLongClickListener = scene -> asked.add("delete");
		main.addContentView(tile, new ViewGroup.LayoutParams(100, 100));
		Ui.idle();
		View face = tile.findViewById(R.id.llTile);
		face.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Ui.wait(1);
		face.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		Ui.idle();
		assertEquals(List.of("delete"), asked);
	}

	@Test
	public void menuAndButtonsOpenTheirScreensAndTheMissedCallCountShows() throws Exception {
		Activity main = mainScreen();
		Ui.click(main, R.id.btnMore);
		assertEquals(".ui.MoreOperationActivity", opened(main).getComponent().getShortClassName());
		shadowOf(main).clickMenuItem(R.id.menu_setting);
		assertEquals(".ui.SettingActivity", opened(main).getComponent().getShortClassName());
		shadowOf(main).clickMenuItem(R.id.menu_share);
		Intent share = opened(main).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("【XXX】"));
		shadowOf(main).clickMenuItem(R.id.menu_switchAutoRefuse);
		assertTrue(AppSetting.getInstance(ctx).isAutoRefuse());
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(main.getString(R.string.close_auto_refuse), shadowOf(main).getOptionsMenu().getItem(0).getTitle());
		// Back asks first; cancelling stays on the main screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(Ui.texts(main).contains("你确定要退出"));
		Ui.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());

		assertFalse(main.findViewById(R.id.flRejectTips).isShown());
		AppSetting.getInstance(ctx).setMissCallNum(2); // as NotifyService stores and announces it after 710
		main.sendBroadcast(new Intent(MainActivity.INTENT_MISS_CALL_ACTION).putExtra("miss_count", 2));
		Ui.idle();
		assertEquals("2个未接电话", text(main, R.id.tvReject));
		Ui.click(main, R.id.flRejectTips);
		assertEquals(".ui.MissedCallActivity", opened(main).getComponent().getShortClassName());
	}

	// ---- job 2: adding a scene

	@Test
	public void newSceneGetsItsRingFromTheShopAndAGroupAndIsListedOnceSaved() throws Exception {
		Activity main = mainScreen();
		Ui.click(main, R.id.btnAddScene);
		ActivityController<SceneAddActivity> add = Robolectric.buildActivity(SceneAddActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup();
		Ui.click(add.get(), R.id.btnCreate); // no ring yet
		assertTrue(Ui.texts(add.get()).contains(add.get().getString(R.string.choose_ring_first)));
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE); // 选择音乐
		Activity shop = Ui.start(opened(add.get()));
		ListView catalogs = (ListView) shop.findViewById(R.id.listProduct);
		Ui.waitFor(() -> catalogs.getCount() > 1); // 803
		shadowOf(catalogs).performItemClick(1); // 提示音
		Activity detail = Ui.start(opened(shop));
		ListView rings = (ListView) detail.findViewById(R.id.listProduct);
		Ui.waitFor(() -> rings.getCount() > 0); // 804
		shadowOf(rings).populateItems();
		assertEquals("正在开会", text(rings.getChildAt(0), R.id.txtTitle));
		rings.getChildAt(0).findViewById(R.id.btnBuy).performClick(); // 选择
		backTo(add, opened(detail));
		assertEquals("正在开会", text(add.get(), R.id.btnChooseRing));

		Ui.click(add.get(), R.id.btnSetGroup);
		Activity vip = Ui.start(shadowOf(add.get()).getNextStartedActivityForResult().intent);
		Ui.click(vip, R.id.btnAddContact);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // 手动添加
		IntentForResult typing = shadowOf(vip).getNextStartedActivityForResult();
		Activity contact = Ui.start(typing.intent);
		Ui.type(contact, R.id.etPhoneNumber, "13800000001");
		Ui.click(contact, R.id.btnSave);
		shadowOf(vip).receiveResult(typing.intent, shadowOf(contact).getResultCode(), shadowOf(contact).getResultIntent());
		Ui.click(vip, R.id.btnFinishContact);
		backTo(add, opened(vip));
		assertEquals("正在开会", text(add.get(), R.id.btnChooseRing));
		assertEquals("13800000001", text(add.get(), R.id.tvChooseGroup));

		Ui.click(add.get(), R.id.btnCreate); // 801, 706
		Activity listed = Ui.start(opened(add.get()));
		assertEquals(MainActivity.class, listed.getClass());
		assertRows(listed, "正在开会: 已开启");
		assertEquals("13800000001", text(row(listed, "正在开会"), R.id.tvGroupName));
		assertEquals(List.of("正在开会: on"), onServer(PHONE, token, "sim1"));
		assertNull(SceneAddActivity.sceneData);
	}

	// ---- job 3: the time setting, started by the host

	@Test
	public void timeSettingShowsTheGivenTimesAndReturnsTheChosenOnesUnderTheSameNames() throws Exception {
		Activity time = Ui.start(new Intent(ctx, TimeSettingActivity.class).putExtra("start", 9.0).putExtra("end", 17.5));
		assertEquals("09:00", text(time, R.id.txtStartTime));
		assertEquals("17:30", text(time, R.id.txtEndTime));
		Ui.click(time, R.id.txtStartTime);
		Dialog picker = ShadowDialog.getLatestDialog();
		TimePicker clock = (TimePicker) picker.findViewById(R.id.timePicker);
		clock.setCurrentHour(8);
		clock.setCurrentMinute(30);
		picker.findViewById(R.id.btnOK).performClick();
		Ui.click(time, R.id.btnMon); // "124" less Monday, plus Saturday
		Ui.click(time, R.id.btnSat);
		Ui.click(time, R.id.btnFullDay);
		Ui.click(time, R.id.btnConfirm);
		assertEquals(Activity.RESULT_OK, shadowOf(time).getResultCode());
		Intent chosen = shadowOf(time).getResultIntent();
		assertEquals("246", chosen.getStringExtra("repeat"));
		assertTrue(chosen.getBooleanExtra("isFullDay", false));

		Activity again = Ui.start(new Intent(ctx, TimeSettingActivity.class).putExtras(chosen));
		assertEquals("08:30", text(again, R.id.txtStartTime));
		assertEquals("17:30", text(again, R.id.txtEndTime));
	}

	@Test
	public void timeSettingRefusesAnEndThatIsNotAfterTheStart() throws Exception {
		Activity time = Ui.start(new Intent(ctx, TimeSettingActivity.class).putExtra("start", 17.0).putExtra("end", 9.0));
		Ui.click(time, R.id.btnConfirm);
		assertTrue(Ui.texts(time).contains("设定时间段有误"));
		assertFalse(time.isFinishing());
	}

	// ---- job 4: scene service and forwarding, per card

	@Test
	public void sceneServiceDialsBusyUnreachableAndNoAnswerWithTheNumberFrom807() throws Exception {
		TransferSetting kept = new TransferSetting(ctx); // a forwarding number left from before
		kept.setBUSY_NUMBER("01000000000");
		kept.setINACCESSIBLE_NUMBER("01000000000");
		kept.setNoAnswer_NUMBER("01000000000");
		Activity main = mainScreen();
		shadowOf(main).clickMenuItem(R.id.menu_setting);
		Activity setting = Ui.start(opened(main));
		Ui.click(setting, R.id.btnSceneServiceSwitch);
		assertEquals("CALL tel:**67*02100000000%23", dialled(setting));
		assertEquals("CALL tel:**62*02100000000%23", dialled(setting));
		assertEquals("CALL tel:**61*02100000000%23", dialled(setting));
		assertTrue(AppSetting.getInstance(ctx).isSceneOpen());

		Ui.click(setting, R.id.btnSceneServiceSwitch);
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE); // 关闭
		assertEquals("CALL tel:%23%2367%23", dialled(setting));
		assertEquals("CALL tel:%23%2362%23", dialled(setting));
		assertEquals("CALL tel:%23%2361%23", dialled(setting));
		assertFalse(AppSetting.getInstance(ctx).isSceneOpen());
	}

	@Test
	public void secondCardsSceneServiceDialogDialsEachCodeOnce() throws Exception {
		registerSecondCard();
		Activity main = mainScreen();
		shadowOf(main).clickMenuItem(R.id.menu_setting);
		Activity setting = Ui.start(opened(main));
		Ui.click(setting, R.id.btnSceneServiceSwitch2);
		Dialog codes = ShadowDialog.getLatestDialog();
		assertEquals("**67*02100000000#", ((TextView) codes.findViewById(R.id.tvBusyNumber)).getText().toString());
		codes.findViewById(R.id.btn_busy).performClick();
		assertEquals("DIAL tel:**67*02100000000%23", dialled(setting));
		codes.findViewById(R.id.btn_no_answer).performClick();
		assertEquals("DIAL tel:**61*02100000000%23", dialled(setting));
		assertFalse(AppSetting.getInstance(ctx).isSceneOpen2());
		codes.findViewById(R.id.btn_unarrive).performClick();
		assertEquals("DIAL tel:**62*02100000000%23", dialled(setting));
		assertTrue(AppSetting.getInstance(ctx).isSceneOpen2());
		assertFalse(codes.isShowing());
	}

	private Intent lastTransAction() {
		List<Intent> sent = shadowOf((Application) ctx).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ("transAction".equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	@Test
	public void secondCardsScenesAndUnconditionalForwardingOnTheMainScreen() throws Exception {
		registerSecondCard();
		sceneOnServer(PHONE, token, "sim1", "开会", 41);
		new SceneDataDao(ctx).deleteSceneItem(sceneOnServer(PHONE2, AppSetting.getInstance(ctx).getToken2(), "sim2", "开车", 42));
		AppSetting.getInstance(ctx).setAllCallTransferEnable(true); // as on the channel that offers it
		Activity main = mainScreen();
		Ui.click(main, R.id.llSim2); // 705 for the second card
		assertRows(main, "开车: 未开启");
		ctx.sendBroadcast(new Intent("SCENE_DATA_INTERVAL")); // the scenes are refreshed under the tab shown
		Ui.idle();
		assertRows(main, "开车: 未开启");
		switchRow(main, "开车");
		assertTrue(Ui.waitFor(() -> Ui.texts(main).contains(main.getString(R.string.transfer_tips))));
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("DIAL tel:**21*02100000000%23", dialled(main));
		assertTrue(AppSetting.getInstance(ctx).isTransferCalled2());
		assertEquals(3, lastTransAction().getIntExtra("transState", 1));

		switchRow(main, "开车");
		assertEquals("DIAL tel:%23%2321%23", dialled(main));
		assertFalse(AppSetting.getInstance(ctx).isTransferCalled2());
		assertEquals(3, lastTransAction().getIntExtra("transState", 1));
	}

	// ---- job 5: the low-battery scene, and the interval broadcast refreshing the main screen

	private void battery(int level) {
		ctx.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
	}

	@Test
	public void lowBatteryOpensTheLowBatterySceneAndTheMainScreenFollows() throws Exception {
		sceneOnServer(PHONE, token, "sim1", "开会", 41);
		Activity main = mainScreen();
		Intent service = shadowOf((Application) ctx).getNextStartedService();
		assertEquals(PhoneService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(PhoneService.class, service).create();
		switchRow(main, "开会");
		shadowOf(main).clickMenuItem(R.id.menu_setting);
		Activity setting = Ui.start(opened(main));
		Ui.click(setting, R.id.btnSwitchLowBatterScene);
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);

		battery(5); // 709, 808 (ring 45), 801, 706
		assertRows(main, "手机电量低: 已开启", "开会: 未开启");
		assertTrue(AppSetting.getInstance(ctx).isLowBattery());
		assertEquals(List.of("开会: off", "手机电量低: on"), onServer(PHONE, token, "sim1"));

		battery(50);
		assertRows(main, "开会: 已开启", "手机电量低: 未开启");
		assertFalse(AppSetting.getInstance(ctx).isLowBattery());
	}
}
