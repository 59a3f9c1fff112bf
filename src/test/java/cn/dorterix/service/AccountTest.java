package cn.dorterix.service;

import org.junit.Test;

import mobi.lorvirio.frameowrk.core.util.EncryptUtil;
import mobi.lorvirio.tomato.restclient.androidpo.UpdateData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.po.DorteRixGroupPerMapInfo;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** RegService's account requests (900, 909/910, 917, 920, 921, 601) against the stand-in. */
public class AccountTest extends BackendTestBase {

	@Test
	public void signUpByCheckCodeSavesUserTokenAndBalances() {
		RegService reg = RegService.getInstance(ctx);
		assertTrue(reg.getSignupCheckMsg(PHONE));
		String code = stub.smsSentTo(PHONE).replaceAll("\\D", "");
		DorteRixUser user = reg.signupByCheckMsg(user(PHONE, "secret"), code, "sim1");

		AppSetting setting = AppSetting.getInstance(ctx);
		assertEquals(PHONE, setting.getPhoneNumber());
		assertEquals(32, setting.getToken().length());
		assertEquals(user.getToken(), setting.getToken());
		assertEquals("0.0", setting.getUserBalance());
		assertEquals(10, setting.getVmTotalBalance());
	}

	@Test
	public void wrongCheckCodeIsRefusedAndSavesNothing() {
		RegService reg = RegService.getInstance(ctx);
		assertTrue(reg.getSignupCheckMsg(PHONE));
		String code = stub.smsSentTo(PHONE).replaceAll("\\D", "");
		String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);

		assertNull(reg.signupByCheckMsg(user(PHONE, "secret"), wrong, "sim1"));
		assertEquals("", AppSetting.getInstance(ctx).getToken());
		assertEquals("", AppSetting.getInstance(ctx).getPhoneNumber());
	}

	@Test
	public void oneKeySignUpTakesTheNumberFromTheSmsThePhoneSent() {
		DorteRixUser request = new DorteRixUser();
		request.setSmstext("k3J9xQ2mPz7Lw4Ab");
		request.setDeviceType("1");
		RegService reg = RegService.getInstance(ctx);
		assertNull(reg.regUser(request));

		stub.smsReceived(PHONE, "$.$k3J9xQ2mPz7Lw4Ab$.$");
		DorteRixUser user = reg.regUser(request);
		assertEquals(PHONE, user.getPhoneNum());
		assertNotNull(user.getToken());
		assertEquals(10, AppSetting.getInstance(ctx).getVmTotalBalance());
	}

	@Test
	public void passwordLoginChecksThePassword() {
		String first = signUp(PHONE, "secret");
		RegService reg = RegService.getInstance(ctx);
		assertNull(reg.loginByScret(user(PHONE, "guess"), "sim1"));

		DorteRixUser user = reg.loginByScret(user(PHONE, "secret"), "sim1");
		assertNotEquals(first, user.getToken());
		assertEquals(user.getToken(), AppSetting.getInstance(ctx).getToken());
	}

	@Test
	public void changedPasswordIsTheOneLoginTakes() {
		DorteRixUser change = user(PHONE, "newpass");
		change.setToken(signUp(PHONE, "secret"));
		change.setOldUserPass("secret");
		RegService reg = RegService.getInstance(ctx);
		assertTrue(reg.updateScret(change, "sim1"));

		assertNull(reg.loginByScret(user(PHONE, "secret"), "sim1"));
		assertNotNull(reg.loginByScret(user(PHONE, "newpass"), "sim1"));
	}

	@Test
	public void userInfoFillsTheGroupsRights() {
		String token = signUp(PHONE, "secret");
		DorteRixUser user = RegService.getInstance(ctx).getUserInfoByNumber(PHONE, token, "sim1");

		assertEquals("普通用户", user.getGroupInfo().getGroupName());
		assertEquals(3, user.getGroupInfo().getPerInfoList().size());
		DorteRixGroupPerMapInfo scenes = user.getGroupInfo().getPerInfoList().get(0);
		assertEquals("情景模式", scenes.getName());
		assertEquals("{0}个情景", scenes.getPerDistModel());
		assertEquals("3", scenes.getPerValue());
	}

	@Test
	public void dailyRefreshOfTheSecondSimTakesItsVoiceMailTotal() {
		String token = signUp(PHONE, "secret");
		assertNotNull(RegService.getInstance(ctx).initUserBaseInfoEveryDay(PHONE, token, "sim2"));
		assertEquals(10, AppSetting.getInstance(ctx).getVmTotalBalance2());
	}

	@Test
	public void rightsOwnValuesLeaveTheUsersValues() {
		DorteRixUser user = new DorteRixUser();
		user.fromDesString(EncryptUtil.encryptBy3des("<dorteRixUser><usedPerValue>2</usedPerValue><specialPerValue>1</specialPerValue>"
				+ "<groupInfo><perInfoList><perInfo><usedPerValue>5</usedPerValue><specialPerValue>6</specialPerValue></perInfo>"
				+ "</perInfoList></groupInfo></dorteRixUser>"));
		assertEquals("2", user.getUsedPerValue());
		assertEquals("1", user.getSpecialPerValue());
	}

	@Test
	public void tokenTheStandInDidNotIssueIsRefused() {
		signUp(PHONE, "secret");
		assertNull(RegService.getInstance(ctx).initUserBaseInfoEveryDay(PHONE, "0123456789abcdef", "sim1"));
		assertTrue(AppSetting.getInstance(ctx).isTokenDisable());
	}

	@Test
	public void newerVersionIsOffered() {
		UpdateData update = RegService.getInstance(ctx).checkUpdate();
		assertTrue(update.isUpdateAvalable);
		assertEquals("1.1", update.latestVersion);
		assertTrue(update.appUrl.startsWith("http://mobile.app-server.example:8081/"));
		assertFalse(update.isForce);
	}

	@Test
	public void unreachableServerGivesTheFailurePath() {
		stub.stop();
		RegService reg = RegService.getInstance(ctx);
		assertFalse(reg.getSignupCheckMsg(PHONE));
		assertNull(reg.signupByCheckMsg(user(PHONE, "secret"), "123456", "sim1"));
		assertNull(reg.loginByScret(user(PHONE, "secret"), "sim1"));
		assertFalse(reg.checkUpdate().isUpdateAvalable);
		assertEquals("", AppSetting.getInstance(ctx).getToken());
	}
}
