package cn.dorterix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import cn.dorterix.R;
import cn.dorterix.Ui;
import cn.dorterix.service.BackendTestBase;
import cn.dorterix.service.RegService;
import cn.dorterix.view.dialog.BindPassDialog;

import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.service.OrderService;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: registration, login and account, started as the user starts them. */
public class AccountJobsTest extends BackendTestBase {
	private static final String PHONE2 = "18912345678";
	private static final List<String> FORWARD = Arrays.asList("**67*02100000000#", "**62*02100000000#",
			"**61*02100000000#");

	/** The launcher on a phone that has seen the guide: welcome, then registration or the main screen. */
	private Activity launch() throws Exception {
		AppSetting.getInstance(ctx).setNeedGuide(false);
		return Ui.next(Ui.next(Ui.start(Ui.launcherIntent())));
	}

	/** A registered user's settings: main screen, more, settings. */
	private Activity settings() throws Exception {
		AppSetting.getInstance(ctx).setFirstLaunch(false);
		Activity main = launch();
		Ui.click(main, R.id.btnMore);
		Activity more = Ui.next(main);
		Ui.click(more, R.id.llSetting);
		return Ui.next(more);
	}

	/** Agrees to set up forwarding, answers the dial codes and follows on to the main screen. */
	private void forwardingThenMain(Activity screen) throws Exception {
		assertTrue(Ui.texts(screen).contains("使用情景服务需要设置呼叫转移，是否现在设置？"));
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(FORWARD, Ui.dial(screen));
		Ui.wait(1);
		assertTrue(AppSetting.getInstance(ctx).isSceneOpen());
		assertEquals(MainActivity.class, Ui.next(screen).getClass());
	}

	private ShadowSmsManager.TextSmsParams oneKey(Activity reg) {
		Ui.click(reg, R.id.btnRegister);
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void oneKeyRegistrationSignsUpByTheSmsAndSetsUpForwarding() throws Exception {
		Activity reg = launch();
		ShadowSmsManager.TextSmsParams sms = oneKey(reg);
		assertEquals("02100000000", sms.getDestinationAddress());
		stub.smsReceived(PHONE, sms.getText());
		sms.getSentIntent().send(ctx, Activity.RESULT_OK, null);
		Ui.wait(5);
		AppSetting setting = AppSetting.getInstance(ctx);
		assertEquals(PHONE, setting.getPhoneNumber());
		assertEquals(32, setting.getToken().length());
		assertEquals("0.0", setting.getUserBalance());
		assertEquals(10, setting.getVmTotalBalance());
		assertFalse(setting.isFirstLaunch());
		forwardingThenMain(reg);
	}

	/** Whether the "正在注册..." progress, which the user cannot cancel, still covers the screen. */
	private static boolean registering() {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	@Test
	public void sentSmsWithoutANetworkLeavesTheScreenUsable() throws Exception {
		Activity reg = launch();
		ShadowSmsManager.TextSmsParams sms = oneKey(reg);
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		sms.getSentIntent().send(ctx, Activity.RESULT_OK, null);
		Ui.wait(5);
		assertEquals("您的网络无法正常连接，请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertFalse(registering());
	}

	@Test
	public void failedSmsSendIsRetriedBySendingAgain() throws Exception {
		Activity reg = launch();
		oneKey(reg).getSentIntent().send(ctx, SmsManager.RESULT_ERROR_NO_SERVICE, null);
		Ui.idle();
		assertFalse(registering());
		oneKey(reg).getSentIntent().send(ctx, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		Ui.idle();
		assertTrue(Ui.texts(reg).contains("一键注册失败，是否重试？"));
		assertFalse(registering());
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		ShadowSmsManager.TextSmsParams again = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertNotNull(again);
		stub.smsReceived(PHONE, again.getText());
		again.getSentIntent().send(ctx, Activity.RESULT_OK, null);
		Ui.wait(5);
		assertEquals(PHONE, AppSetting.getInstance(ctx).getPhoneNumber());
	}

	/** On the check-code screen: get code, the service's SMS arriving in the inbox, submit. */
	private void byCheckCode(Activity hand, String phone) throws Exception {
		assertEquals(HandRegActivity.class, hand.getClass());
		Ui.type(hand, R.id.etPhoneNumber, phone);
		Ui.click(hand, R.id.btnGetCode);
		assertFalse(hand.findViewById(R.id.btnGetCode).isEnabled());
		RoboCursor inbox = new RoboCursor();
		inbox.setColumnNames(Arrays.asList("_id", "address", "read", "body", "date"));
		inbox.setResults(new Object[][] {{"7", "10657520001", "0", stub.smsSentTo(phone), "0"}});
		ShadowContentResolver resolver = shadowOf(ctx.getContentResolver());
		resolver.setCursor(Uri.parse("content://sms/inbox"), inbox);
		ctx.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		Ui.idle();
		assertTrue(Ui.texts(hand).contains(stub.smsSentTo(phone).replaceAll("\\D", "")));
		assertEquals("7", resolver.getUpdateStatements().get(0).getSelectionArgs()[0]);
		Ui.type(hand, R.id.etInputScret, "123456");
		Ui.click(hand, R.id.btnRegister2);
	}

	@Test
	public void registrationByCheckCodeFillsTheCodeFromTheSmsAndSetsUpForwarding() throws Exception {
		Activity reg = launch();
		Ui.click(reg, R.id.tvLink);
		Activity hand = Ui.next(reg);
		byCheckCode(hand, PHONE);
		assertEquals(PHONE, AppSetting.getInstance(ctx).getPhoneNumber());
		forwardingThenMain(hand);
	}

	@Test
	public void badNumberMissingOrWrongCodeAreRefused() throws Exception {
		Activity reg = launch();
		Ui.click(reg, R.id.tvLink);
		Activity hand = Ui.next(reg);
		for (String bad : new String[] {"", "1391234567a"}) {
			Ui.type(hand, R.id.etPhoneNumber, bad);
			Ui.click(hand, R.id.btnGetCode);
			assertTrue(Ui.texts(hand).contains("请输入正确的手机号码"));
			Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		}
		Ui.type(hand, R.id.etPhoneNumber, PHONE);
		Ui.click(hand, R.id.btnGetCode);
		Ui.click(hand, R.id.btnRegister2);
		assertTrue(Ui.texts(hand).contains("请输入短信验证码"));
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		String code = stub.smsSentTo(PHONE).replaceAll("\\D", "");
		Ui.type(hand, R.id.etInputCode, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		Ui.click(hand, R.id.btnRegister2);
		assertEquals("注册失败，请查看您输入的验证码是否正确或当前sim卡是否可用", ShadowToast.getTextOfLatestToast());
		assertEquals("", AppSetting.getInstance(ctx).getPhoneNumber());
		assertTrue(AppSetting.getInstance(ctx).isFirstLaunch());
		stub.stop(); // asking for a code fails: the user may ask again
		Ui.click(hand, R.id.btnGetCode);
		assertEquals("获取短信失败，请确保您的手机可以访问互联网", ShadowToast.getTextOfLatestToast());
		assertTrue(hand.findViewById(R.id.btnGetCode).isEnabled());
	}

	@Test
	public void secondCardRegistersBesideTheFirstAndDialsItsOwnSceneService() throws Exception {
		String token = signUp(PHONE, "123456");
		Activity setting = settings();
		Ui.click(setting, R.id.add_num_btn);
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		Activity reg = Ui.next(setting);
		Ui.click(reg, R.id.tvLink);
		Activity hand = Ui.next(reg);
		assertTrue(Ui.texts(hand).contains("副卡注册(*为必填项)"));
		Ui.type(hand, R.id.etPhoneNumber, PHONE);
		Ui.click(hand, R.id.btnGetCode);
		assertTrue(Ui.texts(hand).contains("输入的手机号码已经注册，请不要重复输入"));
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		byCheckCode(hand, PHONE2);
		AppSetting app = AppSetting.getInstance(ctx);
		assertEquals(PHONE2, app.getPhoneNumber2());
		assertEquals(PHONE, app.getPhoneNumber());
		assertEquals(token, app.getToken());
		assertTrue(Ui.texts(hand).contains("副卡使用情景服务需要设置呼叫转移，是否现在设置？"));
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		Dialog scenes = ShadowDialog.getLatestDialog();
		assertTrue(Ui.texts(hand).contains("请使用18912345678依次拨打以下的号码"));
		scenes.findViewById(R.id.btn_busy).performClick();
		List<String> codes = Ui.dial(hand);
		scenes.findViewById(R.id.btn_no_answer).performClick();
		codes.addAll(Ui.dial(hand));
		assertEquals(Arrays.asList("*9002100000000", "*9202100000000"), codes);
		assertTrue(app.isSceneOpen2());
		assertEquals(MainActivity.class, Ui.next(hand).getClass());
	}

	@Test
	public void passwordLoginSetsUpForwardingAndRefusesAWrongPassword() throws Exception {
		signUp(PHONE, "secret");
		AppSetting.getInstance(ctx).resetSetting();
		Activity reg = launch();
		Ui.click(reg, R.id.btnLogin);
		Activity login = Ui.next(reg);
		Ui.type(login, R.id.phone_number, PHONE);
		Ui.click(login, R.id.login);
		assertEquals("请输入你的密码", ShadowToast.getTextOfLatestToast());
		Ui.type(login, R.id.scret, "guess");
		Ui.click(login, R.id.login);
		assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
		assertEquals("", AppSetting.getInstance(ctx).getToken());
		Ui.type(login, R.id.scret, "secret");
		Ui.click(login, R.id.login);
		assertEquals(PHONE, AppSetting.getInstance(ctx).getPhoneNumber());
		assertFalse(AppSetting.getInstance(ctx).isFirstLaunch());
		forwardingThenMain(login);
	}

	/** The main screen's dialog asks a user without a password to set one; the e-mail is bound from the same page. */
	@Test
	public void bindingSetsThePasswordAndTheEmail() throws Exception {
		signUp(PHONE, "");
		AppSetting.getInstance(ctx).setFirstLaunch(false);
		Activity main = launch();
		Dialog ask = ShadowDialog.getShownDialogs().get(0);
		assertTrue(ask instanceof BindPassDialog && ask.isShowing());
		ask.findViewById(R.id.set).performClick();
		Activity info = Ui.next(main);
		assertTrue(Ui.texts(info).contains("绑定密码"));
		Ui.click(info, R.id.llSetScret);
		Activity bind = Ui.next(info);
		Ui.type(bind, R.id.edit1, "abc123");
		Ui.type(bind, R.id.edit2, "abc123");
		Ui.click(bind, R.id.commit);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(bind.isFinishing());
		assertTrue(AppSetting.getInstance(ctx).isBindPass());
		Ui.resume(info);
		assertTrue(Ui.texts(info).contains("修改密码"));

		Ui.click(info, R.id.llBindEmail);
		Activity email = Ui.next(info);
		assertTrue(Ui.texts(email).contains("绑定邮箱"));
		Ui.type(email, R.id.edit1, "me@example.com");
		Ui.click(email, R.id.commit);
		assertEquals("请你登陆邮箱激活", ShadowToast.getTextOfLatestToast());
		assertTrue(email.isFinishing());
		Ui.resume(info);
		assertTrue(Ui.texts(info).containsAll(Arrays.asList("me@example.com", "邮箱状态:正在验证", "重新绑定")));
		assertNotNull(RegService.getInstance(ctx).loginByScret(user(PHONE, "abc123"), "sim1"));
	}

	/** The prompt built for the second number keeps that number's "don't ask again" and opens its page. */
	@Test
	public void bindPromptBuiltForTheSecondNumberActsForIt() throws Exception {
		signUp(PHONE, "");
		Activity host = Ui.start(new Intent(ctx, BindingActivity.class).putExtra("actionType", 1));
		BindPassDialog ask = new BindPassDialog(host, true, null, true);
		ask.show();
		((CheckBox) ask.findViewById(R.id.isShow)).setChecked(true);
		ask.findViewById(R.id.set).performClick();
		assertTrue(AppSetting.getInstance(ctx).isShowBindPassDialog2());
		assertFalse(AppSetting.getInstance(ctx).isShowBindPassDialog());
		assertTrue(shadowOf(host).getNextStartedActivity().getBooleanExtra("num_two", false));
	}

	@Test
	public void bindingRefusesABadAddressUnequalPasswordsAndAWrongOldPassword() throws Exception {
		signUp(PHONE, "123456");
		Activity email = Ui.start(new Intent(ctx, BindingActivity.class).putExtra("actionType", 1));
		for (String[] bad : new String[][] {{"", "邮箱不能为空"}, {"me@example", "邮箱格式不合法"}}) {
			Ui.type(email, R.id.edit1, bad[0]);
			Ui.click(email, R.id.commit);
			assertEquals(bad[1], ShadowToast.getTextOfLatestToast());
		}
		Activity set = Ui.start(new Intent(ctx, BindingActivity.class).putExtra("actionType", 3));
		Ui.type(set, R.id.edit1, "abc123");
		Ui.type(set, R.id.edit2, "abc124");
		Ui.click(set, R.id.commit);
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
		Activity change = Ui.start(new Intent(ctx, BindingActivity.class).putExtra("actionType", 2));
		Ui.type(change, R.id.edit1, "guess");
		Ui.type(change, R.id.edit2, "654321");
		Ui.type(change, R.id.edit3, "654321");
		Ui.click(change, R.id.commit);
		assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
		assertFalse(email.isFinishing() || set.isFinishing() || change.isFinishing());
		assertNotNull(RegService.getInstance(ctx).loginByScret(user(PHONE, "123456"), "sim1"));
	}

	@Test
	public void expiredTokenAsksToBindAgainAndStartsRegistrationAfresh() throws Exception {
		signUp(PHONE, "123456");
		Activity setting = settings();
		stub.endSessions(PHONE);
		Ui.click(setting, R.id.llRecover);
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppSetting.getInstance(ctx).isTokenDisable());
		assertTrue(Ui.texts(setting).contains("您的登录信息已失效，请重新绑定号码。"));
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", AppSetting.getInstance(ctx).getPhoneNumber());
		assertTrue(AppSetting.getInstance(ctx).isFirstLaunch());
		Activity welcome = Ui.next(setting);
		assertEquals(WelcomeActivity.class, welcome.getClass());
		assertEquals(RegisterActivity.class, Ui.next(welcome).getClass());
	}

	@Test
	public void expiredSecondCardTokenLogsTheSecondCardOutAndKeepsTheFirst() throws Exception {
		String token = signUp(PHONE, "123456");
		RegService reg = RegService.getInstance(ctx);
		reg.getSignupCheckMsg(PHONE2);
		reg.signupByCheckMsg(user(PHONE2, "123456"), stub.smsSentTo(PHONE2).replaceAll("\\D", ""), "sim2");
		Activity setting = settings();
		stub.endSessions(PHONE2);
		Ui.click(setting, R.id.llRecover2);
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Ui.texts(setting).containsAll(Arrays.asList("重新绑定sim2", "注销")));
		Ui.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		AppSetting app = AppSetting.getInstance(ctx);
		assertEquals(null, app.getPhoneNumber2());
		assertEquals("", app.getToken2());
		assertEquals(PHONE, app.getPhoneNumber());
		assertEquals(token, app.getToken());
		Activity welcome = Ui.next(setting);
		assertEquals(WelcomeActivity.class, welcome.getClass());
		assertEquals(MainActivity.class, Ui.next(welcome).getClass());
	}

	@Test
	public void userInfoShowsTheAccountRefreshesItAndChangesThePassword() throws Exception {
		String token = signUp(PHONE, "123456");
		Activity setting = settings();
		Ui.click(setting, R.id.llSimInfo);
		Activity info = Ui.next(setting);
		assertTrue(Ui.texts(info).containsAll(Arrays.asList("手机号(主卡)", PHONE, "普通用户", "修改密码")));
		assertFalse(info.findViewById(R.id.llEndDate).isShown());
		// The user bought the VIP group (by bill, paid) elsewhere.
		stub.setPaid(PHONE);
		new OrderService(ctx).buyGroupByBill("2", PHONE, token, "sim1");
		View refresh = info.findViewById(R.id.refresh_email_statu);
		refresh.performClick();
		assertNotNull(refresh.getAnimation());
		Ui.idle();
		assertNull(refresh.getAnimation());

		Ui.click(info, R.id.llSetScret);
		Activity change = Ui.next(info);
		assertTrue(Ui.texts(change).contains("修改密码"));
		Ui.type(change, R.id.edit1, "123456");
		Ui.type(change, R.id.edit2, "654321");
		Ui.type(change, R.id.edit3, "654321");
		Ui.click(change, R.id.commit);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
		Ui.resume(info);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.MONTH, 1);
		assertTrue(Ui.texts(info).containsAll(Arrays.asList("通讯助理VIP",
				new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()))));
		assertNotNull(RegService.getInstance(ctx).loginByScret(user(PHONE, "654321"), "sim1"));
		Ui.click(info, R.id.llUserRight);
		assertEquals(VipRightActivity.class, Ui.next(info).getClass());
	}
}
