/*
 * Buys a ring tone in two stages. BuyRingTask first asks the order service which payment route
 * applies to the user. Response code "916" opens a bill confirmation dialog and "917" opens an SMS
 * charge dialog, and confirming either dialog starts UserBillPaymentTask or UseNotePayTask. Every
 * task makes its service call in doInBackground and reports on the UI thread through the shared
 * BaseActivity, which owns the loading dialogs, toasts and token checks. Payment outcomes reach
 * the caller's DorteRixCallback. When an SMS payment comes back with "917", the user may send a
 * recharge SMS through Utils or through sendSMS.
 */
package cn.dorterix.task;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.telephony.SmsManager;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.adapter.callback.DorteRixCallback;
import cn.dorterix.view.dialog.BuyWithBillDialog;
import cn.dorterix.view.dialog.BuyWithNoteDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import mobi.lorvirio.tomato.restclient.androidpo.RecordData;
import mobi.lorvirio.tomato.restclient.exception.DorteRixClientServiceException;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestResponse;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;
import mobi.lorvirio.tomato.restclient.service.OrderService;
import mobi.lorvirio.tomato.restclient.util.HttpUpDownUtil;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class RingBuyTask {

	/**
	 * Used for dialogs, toasts, progress indicators, string resources and OrderService
	 * construction, so every task and receiver depends on it staying alive.
	 */
	private BaseActivity context;
	/**
	 * Replaced each time buyRingWithNote runs.
	 */
	private BuyWithNoteDialog noteDialog;
	private boolean isSuccessBuy = false;

	public RingBuyTask(BaseActivity context) {
		this.context = context;
	}

	/**
	 * @Desc:
	 *        开始购买
	 */
	public void buyRing(RecordData ring, String phoneNumber, String token,
			String phoneType, DorteRixCallback callback) {
		// The empty-string argument is ignored by doInBackground; the next step is chosen in
		// onPostExecute.
		new BuyRingTask(ring, phoneNumber, token, phoneType, callback).execute("");
	}

	public void buyRingWithBill(final RecordData ring,
			final String phoneNumber, final String token,
			final String phoneType, final DorteRixCallback callback) {
		final BuyWithBillDialog dlg = new BuyWithBillDialog(context);
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd");
		// Only the day is shown, with no time of day.
		String dt = sdf.format(ring.expDate);
		// The price is concatenated as it is; the SMS variant formats it through a string resource
		// instead.
		String txt = "        您购买本次情景音需要" + ring.currentprice + "元,"
				+ "有效期至" + dt
				+ ",所产生的费用会从你的账单里面扣除,消费所产生的记录将会以账单的方式生成,"
				+ "你可以在下个月账单上看到你的消费记录,请确认是否购买?";
		dlg.displayTxt = txt;
		// Payment starts only when the user confirms. Dismissing the dialog starts no task and
		// never reaches the callback.
		dlg.mListener = new BuyWithBillDialog.OnBuyClickListener() {
			@Override
			public void buyWithBill() {
				new UserBillPaymentTask(ring, phoneNumber, token, phoneType,
						callback).execute("");
			}
		};
		dlg.show();
	}

	/**
	 * @Desc: 提示用户短信话费
	 */
	public void buyRingWithNote(final RecordData ring,
			final String phoneNumber, final String token,
			final String phoneType, final DorteRixCallback callBack) {
		
		noteDialog = new BuyWithNoteDialog(context);

		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd");
		String dt = sdf.format(ring.expDate);
		// The resource format receives the price boxed as a Double plus the formatted expiry date.
		noteDialog.displayTxt = context.getString(R.string.buy_ring_note_text,
				Double.valueOf(ring.currentprice), dt);// 设置文本信息
		noteDialog.mListener = new BuyWithNoteDialog.OnBuyClickListener() {
			@Override
			public void buy() {
				new UseNotePayTask(ring, phoneNumber, token, phoneType, callBack)
						.execute("");
			}
		};
		noteDialog.show();
	}

	/**
	 * @Desc: 发送短信
	 */
	public void sendSMS(RecordData ring, final String phoneNumber, String message) {
		SmsManager sms = SmsManager.getDefault();
		String SENT_SMS_ACTION = "SENT_SMS_ACTION";
		String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
		// Both PendingIntents use request code 0 and flags 0, and each receiver below is matched
		// only by the action string.
		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
				sentIntent, 0);
		Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0,
				deliverIntent, 0);

		// 注册一个广播 当消息发送出去的时候 就会自动的发送广播 然后执行这个广播
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					// 发送成功后延迟关闭进度框
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							context
									.hideNetLoadingProgressDialog();
						}
					}, 5000);
					break;
				// These three failures show a toast and close the progress dialog at once. Any
				// other result code falls to default and leaves the dialog open.
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
					context.showCusToast("充值失败");
					context.hideNetLoadingProgressDialog();
					break;
				default:
					break;
				}
				receiverContext.unregisterReceiver(this);
			}
		}, new IntentFilter(SENT_SMS_ACTION));
		// This receiver only unregisters itself; it does not act on the delivery result.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				receiverContext.unregisterReceiver(this);
			}
		}, new IntentFilter(DELIVERED_SMS_ACTION));
		// 如果短信内容大于70个字 那么需要进行短信切割 把短信拆分
		if (message.length() > 70) {
			// 获得短信的集合 把短信拆分为几个短信进行发送
			ArrayList<String> list = sms.divideMessage(message);
			for (String str : list) {
				sms.sendTextMessage(phoneNumber, null, str, sentPI, deliverPI);
				// 发送短信
			}
		} else {
			sms.sendTextMessage(phoneNumber, null, message, sentPI, deliverPI);
		}
	}

	/**
	 * @Desc: 异步购买
	 * 
	 * 
	 */
	class BuyRingTask extends AsyncTask<String, Void, DorteRixRestResponse> {

		private RecordData ring;
		private String phoneNumber, token;
		private String phoneType;
		private DorteRixCallback callBack;

		public BuyRingTask(RecordData ring, String phoneNumber, String token,
				String phoneType, DorteRixCallback callback) {
			this.ring = ring;
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
			this.callBack = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.showNetLoadingDialog();
		}

		@Override
		protected DorteRixRestResponse doInBackground(String... params) {
			// Service exceptions are printed and become a null result, which onPostExecute treats
			// as a failure.
			DorteRixRestResponse resp = null;
			try {
				resp = new OrderService(context).getUserPayType(phoneNumber,
						token, phoneType);
			} catch (DorteRixClientServiceException e) {
				e.printStackTrace();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(DorteRixRestResponse result) {
			// Closes the plain loading dialog opened in onPreExecute; the payment tasks use the
			// progress-dialog pair instead.
			context.dismissNetLoadingDialog();
			context.checkToken(phoneType);
			if (result == null) {
				context.showCusToast("购买铃音失败");
			} else {
				// This task never calls the callback. It either hands the callback to a dialog,
				// for "916" or "917", or shows the server's message for any other code.
				if ("916".equals(result.getResponseCode())) {
					/* 通过账单扣费 */
					buyRingWithBill(ring, phoneNumber, token, phoneType,
							callBack);

				} else if ("917".equals(result.getResponseCode())) {
					/* 使用短信购买 */
					buyRingWithNote(ring, phoneNumber, token, phoneType,
							callBack);
				} else {
					context.showCusToast(result.getResponseMsg());
				}
			}
		}
	}

	/**
	 * @Desc:根据账单进行购买
	 */
	class UserBillPaymentTask extends AsyncTask<String, Void, DorteRixRestResponse> {

		private RecordData ring;
		private String phoneNumber, token;
		private String phoneType;
		private DorteRixCallback callBack;

		public UserBillPaymentTask(RecordData ring, String phoneNumber,
				String token, String phoneType, DorteRixCallback callBack) {

			this.ring = ring;
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
			this.callBack = callBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.showNetLoadingProgressDialog("正在使用账单支付");
		}

		@Override
		protected DorteRixRestResponse doInBackground(String... params) {
			// Null on exception, which the UI-thread branch maps to excuteFail.
			DorteRixRestResponse resp = null;
			try {
				resp = new OrderService(context).buyRingByBill(ring,
						phoneNumber, token, phoneType);
			} catch (DorteRixClientServiceException e) {
				e.printStackTrace();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(DorteRixRestResponse result) {
			
			context.checkToken(phoneType);
			context.hideNetLoadingProgressDialog();
			if(result==null){
				// Every outcome of the bill payment tags the callback with "bill". Null and
				// unknown codes count as failure.
				callBack.excuteFail("bill");
				context.showCusToast("使用账单支付失败");
			}else if(result.isSuccess()){
				context.showCusToast("使用账单支付成功");
				callBack.excuteSuccess("bill");
			}else if ("04".equals(result.getResponseCode())){
				callBack.excuteSuccess("bill");
				context.showCusToast("你使用你的情景音的额度购买，本次购买没有收取任何费用，详情请关注你的你当前的用户的相关权限");
			}else if ("05".equals(result.getResponseCode())){
				callBack.excuteSuccess("bill");
				context.showCusToast("你的网络连接出现异常，你本次购买已经成功,你可以使用你本次购买的情景音乐");
			}else {
				callBack.excuteFail("bill");
				context.showCusToast("短信购买失败");
			}
		}
	}

	/**
	 * @Desc: 使用短信话费进行购买
	 * 
	 * 
	 */
	class UseNotePayTask extends AsyncTask<String, Void, DorteRixRestResponse> {

		private RecordData ring;
		private String phoneNumber, token;
		private String phoneType;
		private DorteRixCallback callBack;

		public UseNotePayTask(RecordData ring, String phoneNumber,
				String token, String phoneType, DorteRixCallback callBack) {

			this.ring = ring;
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
			this.callBack = callBack;
		}

		@Override
		protected void onPreExecute() {
			// Unlike the other tasks, this does not call super.onPreExecute; the base AsyncTask
			// implementation does nothing, so behaviour is the same.
			context.showNetLoadingProgressDialog("正在使用短信购买");
		}

		@Override
		protected DorteRixRestResponse doInBackground(String... params) {
			DorteRixRestResponse resp = null;
			try {
				resp = new OrderService(context).buyRingByNote(ring,
						phoneNumber, token, phoneType);
			} catch (DorteRixClientServiceException e) {
				e.printStackTrace();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(DorteRixRestResponse result) {
			// The progress dialog closes before any branch runs, including the recharge prompt
			// below.
			context.hideNetLoadingProgressDialog();
			context.checkToken(phoneType);
			if (result == null) {
				callBack.excuteFail("");
				context.showCusToast("短信购买失败");
			} else if (result.isSuccess()) {
				callBack.excuteSuccess("");
				context.showCusToast("短信购买成功");
			} else if ("917".equals(result.getResponseCode())) {
				context.showCusToast("余额不足");
				DialogInterface.OnClickListener rechargePosListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.excuteFail("917");
						// The network is checked before the SIM, so with both unavailable only the
						// network toast appears.
						if (!HttpUpDownUtil.isNetworkAvailable(context)) {
							context
									.showCusToast("您的网络无法正常连接，请检查网络连接");
						} else if (!Utils.isSimAvailable(context)) {
							context
									.showCusToast("请确认sim卡是否插入或者sim卡暂时不可用!");
						} else {
							// Chooses between the Utils sender and this class's sendSMS. Only the
							// sendSMS path registers the sent and delivered receivers above.
							if (context.isHaveRegisterTwoNumber()) {
								Utils
										.sendRechargeSMS(context, "1066958831",
												"5251126");
							} else {
								sendSMS(ring, "1066958831", "5251126");
							}
						}
					}
				};
				// The account number is embedded in the dialog message. The positive button runs
				// rechargePosListener and the negative button does nothing.
				context.createAlertDialog(
								context,
								"提示信息",
								"你的"
										+ phoneNumber
										+ "账户余额不足,请选择当前账户进行充值,充值过程是通过发送短信然后根据提示回复进行充值,充值成功后你可以在我的设置界面查看你当前余额",
								"充值一元", "取消", rechargePosListener, null)
						.show();
			}else if ("04".equals(result.getResponseCode())){
				// "04" and "05" both count as success here too, with an empty tag.
				callBack.excuteSuccess("");
				context.showCusToast("你使用你的情景音的额度购买，本次购买没有收取任何费用，详情请关注你的你当前的用户的相关权限");
			}else if ("05".equals(result.getResponseCode())){
				callBack.excuteSuccess("");
				context.showCusToast("你已经购买过该铃音");
			}else {
				callBack.excuteFail("");
				context.showCusToast("短信购买失败");
			}
		}
	}

	/**
	 * @Dec: 从后台查询用户的余额
	 * 
	 * 
	 */
	class CheckAccountBalancesTask extends AsyncTask<String, Void, DorteRixUser> {

		private String phoneNumber, token;
		private String phoneType;
		/**
		 * Holds the last fetched user; it stays null when the service throws.
		 */
		private DorteRixUser user;

		public CheckAccountBalancesTask(String phoneNumber, String token,
				String phoneType) {
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.showNetLoadingDialog();
		}

		@Override
		protected DorteRixUser doInBackground(String... params) {
			try {
				user = new OrderService(context).checkAccountBalancess(
						phoneNumber, token, phoneType);
			} catch (DorteRixClientServiceException e) {
				e.printStackTrace();
			}
			return user;
		}

		@Override
		protected void onPostExecute(DorteRixUser result) {
			context.dismissNetLoadingDialog();
			context.checkToken(phoneType);
			// A null user shows a toast and skips the balance read, so getUserBalance is called
			// only on a non-null result.
			if (result == null) {
				context.showCusToast("暂时无法查询");
			} else {
				context.showCusToast("你当前余额为：" + result.getUserBalance());
			}
		}
	}
}
