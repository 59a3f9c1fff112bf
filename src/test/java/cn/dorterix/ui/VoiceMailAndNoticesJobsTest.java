package cn.dorterix.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorterix.R;
import cn.dorterix.Ui;
import cn.dorterix.adapter.VoiceMailAdapter;
import cn.dorterix.adapter.VoiceMailContactAdapter;
import cn.dorterix.back.FloatingWindowService;
import cn.dorterix.back.GexinMsgReceiver;
import cn.dorterix.service.BackendTestBase;
import cn.dorterix.service.ProductService;
import cn.dorterix.service.RegService;
import cn.dorterix.service.SceneService;
import cn.dorterix.service.VoiceMailService;
import cn.dorterix.view.widget.FloatView;
import cn.dorterix.view.widget.FlowIcon;

import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.androidpo.VoiceMsgData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.dao.SceneDataDao;
import mobi.lorvirio.tomato.restclient.po.VoiceMsgContact;
import mobi.lorvirio.tomato.restclient.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8, jobs 4-7: voice mail, push notices, the floating window, the check-code SMS. */
public class VoiceMailAndNoticesJobsTest extends BackendTestBase {
	private static final byte[] AUDIO = {'R', 'I', 'F', 'F', 1, 2, 3};

	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void watchPlayers() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** What the device's player plays now. */
	private DataSource played() {
		for (int i = players.size() - 1; i >= 0; i--) {
			if (shadowOf(players.get(i)).getState() == ShadowMediaPlayer.State.STARTED) {
				return shadowOf(players.get(i)).getDataSource();
			}
		}
		return null;
	}

	/** What the push SDK hands the app: its broadcast, with an action code and that action's extras. */
	private void push(Intent extras) {
		ctx.sendBroadcast(extras.setComponent(new ComponentName(ctx, GexinMsgReceiver.class)));
		Ui.idle();
	}

	/** A pushed message of the given type (1 missed calls, 2 voice mail). */
	private void pushNotice(String type) {
		push(new Intent().putExtra("action", 10001)
				.putExtra("payload", ("{\"type\":\"" + type + "\",\"content\":\"1\"}").getBytes(StandardCharsets.UTF_8)));
	}

	private Notification notice(int id) {
		return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static String text(Notification notice) {
		return String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private static String opens(Notification notice) {
		return shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	@Test
	public void pushNoticesOfMissedCallsAndVoiceMailPostNotificationsThatOpenTheirScreensAndTheClientIdIsKept() throws Exception {
		String token = signUp(PHONE, "secret");
		assertTrue(stub.callRefused(PHONE, "13700000008"));
		pushNotice("1");
		assertEquals("您有 1个漏接来电", text(notice(11)));
		assertEquals(MissedCallActivity.class.getName(), opens(notice(11)));
		assertEquals(1, AppSetting.getInstance(ctx).getMissCallNum());

		assertTrue(ProductService.getInstance(ctx).switchVoiceMail(PHONE, token, "sim1", true));
		assertTrue(stub.voiceMail(PHONE, "13700000009", AUDIO));
		pushNotice("2");
		assertEquals("您有 1封语音邮件", text(notice(12)));
		assertEquals(VoiceMsgContactActivity.class.getName(), opens(notice(12)));
		assertEquals(1, AppSetting.getInstance(ctx).getVmNum());

		assertTrue(stub.callRefused(PHONE, "13700000008") && stub.callRefused(PHONE, "13700000007"));
		assertTrue(stub.voiceMail(PHONE, "13700000009", AUDIO) && stub.voiceMail(PHONE, "13700000007", AUDIO));
		pushNotice("1");
		pushNotice("2");
		assertEquals("您有 2个漏接来电", text(notice(11)));
		assertEquals("您有 2封语音邮件", text(notice(12)));

		push(new Intent().putExtra("action", 10002).putExtra("clientid", "getui-client-1"));
		assertEquals("getui-client-1", AppSetting.getInstance(ctx).getGexinClientId());
	}

	@Test
	public void voiceMailSwitchedOnInSettingsIsListedByCallerThenDownloadedAndPlayed() throws Exception {
		signUp(PHONE, "secret");
		Activity settings = Ui.start(new Intent(ctx, SettingActivity.class));
		Ui.click(settings, R.id.btnVoiceMail);
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppSetting.getInstance(ctx).isVoiceBoxEnable());
		assertTrue(stub.voiceMail(PHONE, "13700000009", AUDIO));

		Activity more = Ui.start(new Intent(ctx, MoreOperationActivity.class));
		Ui.click(more, R.id.llVoiceMsg);
		Activity callers = Ui.next(more);
		ListView list = (ListView) callers.findViewById(R.id.listVoiceMsgContact);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("13700000009", VoiceMsgContactActivity.vmContact.fromNumber);
		Activity detail = Ui.next(callers);
		ListView mails = (ListView) detail.findViewById(R.id.lvVoiceMail);
		assertEquals(1, mails.getAdapter().getCount());
		mails.performItemClick(null, 0, 0);
		Ui.idle();
		File[] saved = new File(Utils.getVoiceMailPath()).listFiles();
		assertEquals(1, saved.length);
		assertArrayEquals(AUDIO, Files.readAllBytes(saved[0].toPath()));
		assertEquals(DataSource.toDataSource(saved[0].getPath()), played());

		Ui.click(settings, R.id.btnVoiceMail);
		assertFalse(AppSetting.getInstance(ctx).isVoiceBoxEnable());
		assertFalse(stub.voiceMail(PHONE, "13700000009", AUDIO));
	}

	@Test
	public void callersStayAsShownWhileReloadingAndAMailScreenAsksBeforeDeletingAndGivesTheEarpieceBack() throws Exception {
		String token = signUp(PHONE, "secret");
		assertTrue(ProductService.getInstance(ctx).switchVoiceMail(PHONE, token, "sim1", true));
		assertTrue(stub.voiceMail(PHONE, "13700000009", AUDIO));
		Activity callers = Ui.start(new Intent(ctx, VoiceMsgContactActivity.class));
		ListView list = (ListView) callers.findViewById(R.id.listVoiceMsgContact);
		assertTrue(stub.voiceMail(PHONE, "13700000010", AUDIO));
		// Coming back reloads the callers; its background work ends before the screen gets the result.
		List<Runnable> background = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		Ui.comeBack(callers);
		background.get(0).run();
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("13700000009", VoiceMsgContactActivity.vmContact.fromNumber);
		ShadowPausedAsyncTask.reset();
		Ui.idle();
		assertEquals(2, list.getAdapter().getCount());

		Activity detail = Ui.next(callers);
		ListView mails = (ListView) detail.findViewById(R.id.lvVoiceMail);
		assertTrue(mails.getOnItemLongClickListener().onItemLongClick(mails, null, 0, 0)); // consumed: no click plays it
		AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		Ui.click(detail, R.id.switch_mode);
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		Ui.click(detail, R.id.switch_mode);
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertEquals(AudioManager.USE_DEFAULT_STREAM_TYPE, detail.getVolumeControlStream());
		Ui.click(detail, R.id.switch_mode);
		((Instrumentation) ReflectionHelpers.getField(detail, "mInstrumentation")).callActivityOnDestroy(detail);
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}

	@Test
	public void theVoiceBoxBuysVipWithTheUsersTokenOnlyWhenBillingSaysPaidAndVipUsersAskForMoreBalance() throws Exception {
		signUp(PHONE, "secret");
		Activity box = Ui.start(new Intent(ctx, VoiceBoxActivity.class));
		Ui.click(box, R.id.btnSwitch);
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
		assertFalse(AppSetting.getInstance(ctx).isVip());

		stub.setPaid(PHONE);
		Ui.click(box, R.id.btnSwitch);
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppSetting.getInstance(ctx).isVip());
		assertTrue(AppSetting.getInstance(ctx).isVoiceBoxEnable());

		Activity callers = Ui.start(new Intent(ctx, VoiceMsgContactActivity.class));
		assertTrue(Ui.texts(callers).contains("语音信箱额度20条，剩余0条"));
		Ui.click(callers, R.id.btnBuyVmNum);
		assertEquals("获取成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Ui.texts(callers).contains("语音信箱额度30条，剩余0条"));
	}

	@Test
	public void aDownloadedVoiceMailIsSavedWhereTheReturnedPathSays() throws Exception {
		String token = signUp(PHONE, "secret");
		assertTrue(ProductService.getInstance(ctx).switchVoiceMail(PHONE, token, "sim1", true));
		assertTrue(stub.voiceMail(PHONE, "13700000009", AUDIO));
		String url = VoiceMailService.getInstance(ctx).getNewVoiceCallList(PHONE, token, "sim1").get(0).voiceUrl;
		String path = VoiceMailService.getInstance(ctx).downloadVoiceFile(url, Utils.getVoiceMailPath() + "/1.vox");
		assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));
	}

	/** A mail's row shows its hour; a caller's row shows that caller's photo on every bind, and none without one. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the photo as the device does
	public void voiceMailRowsShowTheHourAndOnlyTheirOwnCallersPhoto() throws Exception {
		VoiceMsgData mail = new VoiceMsgData();
		mail.fromNumber = "13700000009";
		mail.date = new GregorianCalendar(2013, 4, 6, 14, 30, 15).getTime();
		assertEquals("2013年05月06日14时30分15秒", text(new VoiceMailAdapter(ctx, Arrays.asList(mail)).getView(0, null, null), R.id.txtTime));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ArrayList<VoiceMsgContact> callers = new ArrayList<VoiceMsgContact>();
		for (int i = 0; i < 2; i++) {
			callers.add(new VoiceMsgContact());
			callers.get(i).date = new Date();
		}
		callers.get(0).icon = new ByteArrayInputStream(png.toByteArray());
		VoiceMailContactAdapter adapter = new VoiceMailContactAdapter(ctx, callers);
		View row = adapter.getView(0, adapter.getView(0, null, null), null); // bound again, as after scrolling back
		ImageView photo = (ImageView) row.findViewById(R.id.imgContactIcon);
		assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
		adapter.getView(1, row, null); // the row recycled for a caller without a photo
		assertNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
	}

	/** The floating window of the given kind the device shows, or null. */
	private <T extends View> T window(Class<T> kind) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (kind.isInstance(view)) {
				return kind.cast(view);
			}
		}
		return null;
	}

	private static String text(View window, int id) {
		return ((TextView) window.findViewById(id)).getText().toString();
	}

	/** The device runs the service the app asked for last. */
	private static void run(ServiceController<?> service, int startId) {
		service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, startId);
		Ui.idle();
	}

	@Test
	public void theFloatingWindowShowsTheSceneAndCountsOnTheHomeScreenFollowsBroadcastsAndGoesWhenSwitchedOff() throws Exception {
		signUp(PHONE, "secret");
		SceneData scene = new SceneData();
		scene.title = "开会";
		scene.phoneNumber = PHONE;
		scene.isEnabled = true;
		new SceneDataDao(ctx).insertSceneItem(scene);
		AppSetting.getInstance(ctx).setMissCallNum(2);
		AppSetting.getInstance(ctx).setVmNum(3);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.android.launcher";
		shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("com.android.launcher", "Launcher");
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(home));

		Activity settings = Ui.start(new Intent(ctx, SettingActivity.class));
		Ui.click(settings, R.id.btnFloatIconSwitch);
		ServiceController<FloatingWindowService> floating = Robolectric.buildService(FloatingWindowService.class).create();
		run(floating, 1);
		assertNull(window(FlowIcon.class));
		Ui.click(settings, R.id.btnFloatIconSwitch);
		run(floating, 2);
		assertEquals("开会", text(window(FlowIcon.class), R.id.tvStatus));
		FloatView panel = window(FloatView.class);
		assertEquals("2", text(panel, R.id.tvWidMissCall));
		assertEquals("3", text(panel, R.id.tvWidVm));

		floating.destroy();
		floating = Robolectric.buildService(FloatingWindowService.class).create();
		run(floating, 1);
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream().filter(v -> v instanceof FlowIcon).count());
		panel = window(FloatView.class);

		assertTrue(stub.callRefused(PHONE, "13700000008"));
		pushNotice("1");
		assertEquals("1", text(panel, R.id.tvWidMissCall));
		Ui.start(new Intent(ctx, MissedCallActivity.class));
		assertEquals(View.GONE, panel.findViewById(R.id.flWidRej).getVisibility());

		Ui.click(settings, R.id.btnFloatIconSwitch);
		run(floating, 3);
		assertNull(window(FlowIcon.class));
		assertNull(window(FloatView.class));
		for (BroadcastReceiver receiver : shadowOf((Application) ctx).getReceiversForIntent(new Intent("SCENE_DATA_CHANGE"))) {
			assertFalse(Arrays.asList(FlowIcon.class, FloatView.class).contains(receiver.getClass().getEnclosingClass()));
		}
	}

	private SceneData sceneOnServer(String phone, String token, String phoneType, String title) {
		SceneData scene = new SceneData();
		scene.phoneNumber = phone;
		scene.title = title;
		scene.ringId = 41;
		scene.sysType = "default";
		scene.endTime = 24;
		assertTrue(SceneService.getInstance(ctx).insertSceneData(scene, token, phoneType));
		return scene;
	}

	/** With the second number selected, switching on its scene that overlaps an open one keeps that number's scenes listed. */
	@Test
	public void thePanelKeepsTheSecondNumbersScenesWhenOneIsSwitchedOn() throws Exception {
		String phone2 = "13912345679";
		sceneOnServer(PHONE, signUp(PHONE, "secret"), "sim1", "开会");
		RegService reg = RegService.getInstance(ctx);
		assertTrue(reg.getSignupCheckMsg(phone2));
		reg.signupByCheckMsg(user(phone2, "654321"), stub.smsSentTo(phone2).replaceAll("\\D", ""), "sim2");
		String token2 = AppSetting.getInstance(ctx).getToken2();
		assertTrue(SceneService.getInstance(ctx).setSceneStatus(sceneOnServer(phone2, token2, "sim2", "开车"), token2, "sim2", true));
		sceneOnServer(phone2, token2, "sim2", "睡觉");
		FloatView panel = new FloatView(ctx);
		((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).addView(panel, new WindowManager.LayoutParams());
		Ui.idle();
		panel.findViewById(R.id.ivSim2).performClick();
		ViewGroup scenes = (ViewGroup) panel.findViewById(R.id.llContainer);
		scenes.getChildAt(1).findViewById(R.id.llWCon).performClick(); // 睡觉
		Ui.idle();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < scenes.getChildCount(); i++) {
			titles.add(text(scenes.getChildAt(i), R.id.tvName));
		}
		assertEquals(Arrays.asList("睡觉", "开车"), titles); // the open one first
	}
}
