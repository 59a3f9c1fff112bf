package cn.dorterix.ui;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;

import cn.dorterix.R;
import cn.dorterix.Ui;
import cn.dorterix.back.PhoneService;
import cn.dorterix.service.BackendTestBase;
import cn.dorterix.service.RegService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.service.OrderService;
import mobi.lorvirio.tomato.restclient.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, jobs 4-7: VIP rights, buying a group, the expense calendar, the crash report. */
public class GroupsAndPaymentsJobsTest extends BackendTestBase {
	private String token;

	@Before
	public void signIn() {
		token = signUp(PHONE, "123456");
	}

	private AppSetting setting() {
		return AppSetting.getInstance(ctx);
	}

	/** VipRightActivity as the user info screen's rights row opens it. */
	private Activity vipRights() throws Exception {
		Activity info = Ui.start(new Intent(ctx, UserInfoActivity.class));
		Ui.click(info, R.id.llUserRight);
		return Ui.next(info);
	}

	/** CanBuyGroupActivity (the host starts it directly) with the buy button of the list's first group pressed. */
	private Activity buyFirstGroup() throws Exception {
		Activity groups = Ui.start(new Intent(ctx, CanBuyGroupActivity.class));
		ListView list = (ListView) groups.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(Ui.texts(groups).containsAll(Arrays.asList("通讯助理", "10个情景", "10首")));
		row.findViewById(R.id.btn_add_group).performClick();
		Ui.idle();
		return groups;
	}

	@Test
	public void vipRightsShowTheGroupsRightsByTheirTemplates() throws Exception {
		Activity rights = vipRights();
		assertTrue(Ui.texts(rights).containsAll(Arrays.asList("情景模式", "3个情景", "1首", "不可以使用")));
		assertFalse(rights.findViewById(R.id.btnFunc).isShown());
	}

	@Test
	public void groupMemberSeesItsRightsAndLeavesTheGroupFromThem() throws Exception {
		stub.setPaid(PHONE);
		new OrderService(ctx).buyGroupByBill("2", PHONE, token, "sim1");
		RegService.getInstance(ctx).loginByScret(user(PHONE, "123456"), "sim1");
		Activity rights = vipRights();
		assertTrue(Ui.texts(rights).containsAll(Arrays.asList("20个情景", "20首", "可以使用")));
		Ui.click(rights, R.id.btnFunc);
		Ui.clickDialog(BUTTON_POSITIVE);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals(RegisterActivity.class.getName(), shadowOf(rights).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setting().isFirstLaunch());
	}

	@Test
	public void unpaidPurchaseOffersATopUpBySmsAndChangesNothing() throws Exception {
		Activity groups = buyFirstGroup();
		// The stand-in's billing answers unpaid: pay from the balance (809 → 917), which is too low (813 → 917).
		assertTrue(Ui.texts(groups).contains("确认购买"));
		Ui.clickInDialog(R.id.btnBuy);
		assertEquals("余额不足,请充值", ShadowToast.getTextOfLatestToast());
		Ui.clickDialog(BUTTON_POSITIVE);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("1065000000", sms.getDestinationAddress());
		assertEquals("5251126", sms.getText());
		assertEquals("普通用户", setting().getGroupName());
		assertFalse(setting().isVip());
		assertFalse(groups.isFinishing());
	}

	@Test
	public void paidPurchaseGoesThroughByBillAndShowsInTheExpenseCalendar() throws Exception {
		stub.setPaid(PHONE);
		Activity groups = buyFirstGroup();
		assertTrue(Ui.texts(groups).contains("账单支付"));
		Ui.clickInDialog(R.id.btnBuyWithBill);
		assertEquals("使用账单支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("通讯助理", setting().getGroupName());
		assertTrue(setting().isVip());
		assertTrue(groups.isFinishing());
		Activity settings = Ui.next(groups);
		assertEquals(SettingActivity.class, settings.getClass());
		Ui.click(settings, R.id.llCheckBlances);
		Activity expense = Ui.next(settings);
		ListView list = (ListView) expense.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(Ui.texts(expense).contains("通讯助理 5.0元"));
	}

	@Test
	public void phoneServiceUploadsTheSavedCrashLog() throws Exception {
		File log = new File(Utils.getCrashCacheFile(), "crash-20240101.log");
		Files.write(log.toPath(), "java.lang.NullPointerException".getBytes());
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Robolectric.buildService(PhoneService.class).create();
		// The upload thread the service started waits five minutes: wake it, as the time passing would.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && Arrays.toString(thread.getStackTrace()).contains(PhoneService.class.getName())) {
				thread.interrupt();
			}
		}
		assertTrue(Ui.waitFor(() -> !log.exists()));
		List<String[]> uploads = stub.uploads();
		assertEquals(1, uploads.size());
		assertEquals(Arrays.asList("/tomato/api/v1/crashlogupload", PHONE, "crash-20240101.log",
				"java.lang.NullPointerException"), Arrays.asList(uploads.get(0)));
	}
}
