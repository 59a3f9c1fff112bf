package cn.dorterix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import cn.dorterix.R;
import cn.dorterix.Ui;
import cn.dorterix.back.PhoneService;
import cn.dorterix.service.BackendTestBase;
import cn.dorterix.service.SceneService;
import cn.dorterix.ui.blackwhite.BlackWhiteListActivity;

import mobi.lorvirio.tomato.restclient.androidpo.ContactItemData;
import mobi.lorvirio.tomato.restclient.androidpo.MissingCallData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.dao.ContactItemDataDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8, jobs 1-3: incoming calls, black and white lists, missed calls. */
@Config(shadows = CallsAndListsJobsTest.HangUp.class)
public class CallsAndListsJobsTest extends BackendTestBase {

	/** The phone's telecom service, counting the calls the app ends. */
	@Implements(TelecomManager.class)
	public static class HangUp extends ShadowTelecomManager {
		static int ended;

		@Implementation
		@Override
		public boolean endCall() {
			ended++;
			return true;
		}
	}

	/** The phone's contacts (number, name, pinyin sort key) and its SMS inbox (what the network delivered). */
	public static class PhoneData extends ContentProvider {
		static final String[][] PEOPLE = {{"张三", "137 0000 0004", "zhang san"}, {"李四", "+86 137-0000-0005", "li si"},
				{"安安", "13700000006", "an an"}};
		static final List<Object[]> SMS = new ArrayList<Object[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getAuthority().equals("sms")) {
				MatrixCursor c = new MatrixCursor(new String[] {"_id", "address", "read", "body", "date"});
				for (Object[] sms : SMS) {
					c.addRow(sms);
				}
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name", "data1", "sort_key"});
			for (int i = 0; uri.getPath().startsWith("/data/phones") && i < PEOPLE.length; i++) {
				c.addRow(new Object[] {i + 1, PEOPLE[i][0], PEOPLE[i][1], PEOPLE[i][2]});
			}
			return c;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			SMS.get(0)[2] = values.get("read");
			return 1;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	private void ring(String from) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, from);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
	}

	private void listed(String number, boolean black) {
		ContactItemData item = new ContactItemData();
		item.number = number;
		item.isBlack = black;
		item.isWhite = !black;
		new ContactItemDataDao(ctx).insertData(item);
	}

	/** The numbers the list on screen shows, in order. */
	private static List<String> numbers(Activity screen, int list) {
		ListView view = (ListView) screen.findViewById(list);
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			numbers.add(((ContactItemData) view.getAdapter().getItem(i)).number);
		}
		return numbers;
	}

	private static void dialogItem(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, which, which);
		Ui.idle();
	}

	/** The screen a finished one returns to gets its result, as the device hands it back. */
	private static void back(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		Ui.idle();
	}

	private String notice(int id) {
		Notification notice = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		return String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private Intent nextService() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	@Test
	public void bootStartsCallHandlingThatEndsBlackListedCallsAndAllButWhiteOnesWhileAutoRefuseIsOn() throws Exception {
		HangUp.ended = 0;
		signUp(PHONE, "secret");
		listed("13700000001", true);
		listed("13700000002", false);
		ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Ui.idle();
		Intent start = nextService();
		assertEquals(PhoneService.class.getName(), start.getComponent().getClassName());
		ServiceController<PhoneService> phone = Robolectric.buildService(PhoneService.class, start).create();

		ring("13700000001");
		assertEquals(1, HangUp.ended);
		ring("13700000002");
		ring("13700000003");
		assertEquals(1, HangUp.ended);

		SceneService.getInstance(ctx).setAutoRefuse(true);
		Ui.idle();
		ring("13700000003");
		assertEquals(2, HangUp.ended);
		ring("13700000002");
		assertEquals(2, HangUp.ended);
		assertTrue(notice(10).startsWith("您设置自动拒接,拒接至 "));
		AppSetting.getInstance(ctx).setAllTransferCalled(true);
		ctx.sendBroadcast(new Intent("transAction"));
		Ui.idle();
		assertEquals("您设置了无条件转移", notice(10));

		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		phone.destroy();
		assertEquals(PhoneService.class.getName(), nextService().getComponent().getClassName());
	}

	@Test
	public void listsComeFromTheServiceAndTypedNumbersAreAddedButAnEmptyOneIsRefused() throws Exception {
		signUp(PHONE, "secret");
		stub.list(PHONE, true).put("13700000001", "2024-01-01 08:00:00");
		stub.list(PHONE, false).put("13700000002", "2024-01-01 08:00:00");
		Activity more = Ui.start(new Intent(ctx, MoreOperationActivity.class));
		Ui.click(more, R.id.llAddressBook);
		Activity lists = Ui.next(more);
		assertEquals(Arrays.asList("13700000001"), numbers(lists, R.id.listOfNames));
		Ui.click(lists, R.id.btnWhiteList);
		assertEquals(Arrays.asList("13700000002"), numbers(lists, R.id.listOfNames));

		Ui.click(lists, R.id.btnBWListAdd);
		dialogItem(0);
		Activity add = Ui.next(lists);
		Ui.click(add, R.id.btnSave);
		assertTrue(Ui.texts(add).contains("请输入电话号码"));
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		Ui.type(add, R.id.etPhoneNumber, "13700000003");
		Ui.click(add, R.id.btnSave);
		back(add, lists);
		assertEquals(Arrays.asList("13700000002", "13700000003"), numbers(lists, R.id.listOfNames));
		assertTrue(stub.list(PHONE, false).containsKey("13700000003"));
	}

	@Test
	public void contactsPickedSortedByPinyinGoToTheWhiteListAndABlackOneMovesAfterAsking() throws Exception {
		Robolectric.setupContentProvider(PhoneData.class, "com.android.contacts");
		signUp(PHONE, "secret");
		stub.list(PHONE, true).put("13700000005", "2024-01-01 08:00:00");
		Activity lists = Ui.start(new Intent(ctx, BlackWhiteListActivity.class));
		Ui.click(lists, R.id.btnWhiteList);
		Ui.click(lists, R.id.btnBWListAdd);
		dialogItem(1);
		Activity pick = Ui.next(lists);
		assertEquals(Arrays.asList("13700000006", "13700000005", "13700000004"), numbers(pick, R.id.listOfNames));
		// The black-listed contact keeps its mark while searched for and once the search is cleared.
		List<String> names = Ui.column(pick, R.id.listOfNames, R.id.txtName);
		assertEquals("李四（黑名单）", names.get(1));
		Ui.click(pick, R.id.btnSearch);
		Ui.type(pick, R.id.etKeyWord, "李");
		Ui.idle();
		assertEquals(Arrays.asList("李四（黑名单）"), Ui.column(pick, R.id.listOfNames, R.id.txtName));
		Ui.type(pick, R.id.etKeyWord, "");
		Ui.idle();
		assertEquals(names, Ui.column(pick, R.id.listOfNames, R.id.txtName));
		ListView contacts = (ListView) pick.findViewById(R.id.listOfNames);
		contacts.performItemClick(null, 1, 1);
		contacts.performItemClick(null, 2, 2);
		Ui.click(pick, R.id.btnSure);
		assertTrue(Ui.texts(pick).contains("您选择用户中包含黑名单用户，您是否确认转移到白名单？"));
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		back(pick, lists);
		assertEquals(Arrays.asList("13700000005", "13700000004"), numbers(lists, R.id.listOfNames));
		assertFalse(stub.list(PHONE, true).containsKey("13700000005"));
		assertTrue(stub.list(PHONE, false).keySet().containsAll(Arrays.asList("13700000004", "13700000005")));
	}

	@Test
	public void deletingGoesToTheNumbersListAndATypedBlackNumberMovesToTheWhiteListAfterAsking() throws Exception {
		signUp(PHONE, "secret");
		stub.list(PHONE, true).put("13700000001", "2024-01-01 08:00:00");
		stub.list(PHONE, true).put("13700000007", "2024-01-01 08:00:00");
		Activity lists = Ui.start(new Intent(ctx, BlackWhiteListActivity.class));
		ListView names = (ListView) lists.findViewById(R.id.listOfNames);
		names.getOnItemLongClickListener().onItemLongClick(names, null, 0, 0);
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("13700000007"), numbers(lists, R.id.listOfNames));
		assertFalse(stub.list(PHONE, true).containsKey("13700000001"));

		Ui.click(lists, R.id.btnWhiteList);
		Ui.click(lists, R.id.btnBWListAdd);
		dialogItem(0);
		Activity add = Ui.next(lists);
		Ui.type(add, R.id.etPhoneNumber, "13700000007");
		Ui.click(add, R.id.btnSave);
		assertTrue(Ui.texts(add).contains("黑名单里已包含此电话,是否删除黑名单中项"));
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		back(add, lists);
		assertEquals(Arrays.asList("13700000007"), numbers(lists, R.id.listOfNames));
		assertTrue(stub.list(PHONE, true).isEmpty());
		assertTrue(stub.list(PHONE, false).containsKey("13700000007"));
	}

	@Test
	public void missedCallsOpenFromTheMainScreenListRefusedCallsClearTheCountAndDialBack() throws Exception {
		signUp(PHONE, "secret");
		assertTrue(stub.callRefused(PHONE, "13700000008"));
		AppSetting.getInstance(ctx).setMissCallNum(1);
		Activity main = Ui.start(new Intent(ctx, MainActivity.class));
		assertTrue(Ui.texts(main).contains("1个未接电话"));
		Ui.click(main, R.id.flRejectTips);
		Activity missed = Ui.next(main);
		ListView calls = (ListView) missed.findViewById(R.id.listVoiceMsgContact);
		assertEquals(1, calls.getAdapter().getCount());
		assertEquals("13700000008", ((MissingCallData) calls.getAdapter().getItem(0)).fromNumber);
		assertEquals(0, AppSetting.getInstance(ctx).getMissCallNum());
		assertFalse(main.findViewById(R.id.flRejectTips).isShown());
		// A long press on the unnamed caller offers to add the contact and is consumed, so no click (dial) follows.
		assertTrue(calls.getOnItemLongClickListener().onItemLongClick(calls, Ui.row(missed, R.id.listVoiceMsgContact, 0), 0, 0));
		assertEquals("是否向联系人13700000008 到联系人?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		calls.performItemClick(null, 0, 0);
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent dial = shadowOf(missed).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13700000008", dial.getDataString());
	}
}
