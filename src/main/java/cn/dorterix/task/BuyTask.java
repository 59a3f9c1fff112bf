/*
 * Runs the group-purchase flow on top of a BaseActivity: it checks the balance, asks the server
 * which way the user pays, shows a confirm dialog, then sends the purchase request. Each network
 * call runs in its own AsyncTask. The task shows a loading indicator before the call, calls
 * OrderService in the background, and in onPostExecute dismisses the indicator, calls checkToken,
 * and reports through DorteRixCallback and toasts. addThisGroup is the entry point: its result
 * leads either to the SMS-balance dialog or to the bill dialog, and a confirm there starts the
 * matching payment task. When the balance is too low, the user can recharge by sending an SMS
 * through sendSMS.
 */
package cn.dorterix.task;

import java.util.List;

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
import cn.dorterix.adapter.callback.DorteRixCallback;
import cn.dorterix.view.dialog.BuyWithBillDialog;
import cn.dorterix.view.dialog.BuyWithNoteDialog;

import mobi.lorvirio.tomato.restclient.exception.DorteRixClientServiceException;
import mobi.lorvirio.tomato.restclient.po.DorteRixGroupInfo;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestResponse;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;
import mobi.lorvirio.tomato.restclient.service.OrderService;
import mobi.lorvirio.tomato.restclient.util.Utils;

/**
 * 购买业务流程实现类
 */
public class BuyTask {
	
	/**
	 * Host activity shared by every task and dialog here; it supplies toasts, loading dialogs and
	 * receiver registration, and it is the Context handed to OrderService.
	 */
	private BaseActivity context;
	/**
	 * Holds only the most recent SMS-purchase dialog, since each buyGroupWithNote call replaces
	 * it.
	 */
	private BuyWithNoteDialog noteDialog;
	
	public BuyTask(BaseActivity context) {
		this.context = context;
	}

	/**
	 * 查询用户账户余额
	 */
	public void checkUserBlances(String phoneNumber, String token,
			String phoneType, DorteRixCallback callBack) {
		// The "" argument is never read by doInBackground; all inputs travel through the task's
		// constructor.
		new CheckAccountBalancesTask(phoneNumber, token, phoneType, callBack).execute("");
	}
	
	
	/**
	 * 查询用户支付方式,并按支付方式进入购买流程
	 */
	public void addThisGroup(DorteRixGroupInfo groupInfo, String phoneNumber, String token,
			String phoneType, DorteRixCallback callBack) {
		// The pay-type response decides which dialog follows, so this call must come before either
		// buy method in the normal flow.
		new AddGroupTask(groupInfo, phoneNumber, token, phoneType, callBack).execute("");
	}
	
	/**
	 * 使用账单进行支付
	 */
	public void buyGroupWithBill(final DorteRixGroupInfo groupInfo,
			final String phoneNumber, final String token,
			final String phoneType,final DorteRixCallback callBack) {
		BuyWithBillDialog dlg = new BuyWithBillDialog(context);
		// The price is joined into the prompt as it is, so a group price of 5 gives "加入该群组需要5元".
		String txt = "        加入该群组需要" + groupInfo.getGroupPrice() + "元 有效期为一个月,所产生的费用将会以账单的方式生成,你可以在下个月账单上看到你的消费记录,请确认是否购买?";
		dlg.displayTxt = txt;
		
		dlg.mListener = new BuyWithBillDialog.OnBuyClickListener() {
			@Override
			public void buyWithBill() {
				// The bill request is sent only when the user confirms; closing the dialog sends
				// nothing.
				new UserBillPaymentTask(groupInfo, phoneNumber, token, phoneType, callBack)
						.execute("");
			}
		};
		
		dlg.show();
	}
	
	/**
	 * 短信方式支付
	 */
	public void buyGroupWithNote(final DorteRixGroupInfo groupInfo,
			final String phoneNumber, final String token,
			final String phoneType,final DorteRixCallback callBack) {
		noteDialog = new BuyWithNoteDialog(context);
		// This text differs from the bill prompt: it says the cost is taken from the account
		// balance, not added to a later bill.
		String txt = "        加入该群组需要" + groupInfo.getGroupPrice() + "元 有效期至为一个月,所产生的费用将会从你的账户余额中扣除,请确认是否购买?";
		noteDialog.displayTxt = txt;
		noteDialog.mListener = new BuyWithNoteDialog.OnBuyClickListener() {
			@Override
			public void buy() {
				new UseNotePayTask(groupInfo, phoneNumber, token, phoneType, callBack).execute("");
			}
		};
		noteDialog.show();
	}
	
	/**
	 * 异步发送短信
	 */
	public void sendSMS(final DorteRixGroupInfo groupInfo, String phoneNumber,
			String message) {
		SmsManager sms = SmsManager.getDefault();
		// The same action strings build both the PendingIntents and the IntentFilters, so each
		// receiver gets only the status broadcasts for its own action.
		String SENT_SMS_ACTION = "SENT_SMS_ACTION";
		String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
		
		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		// Request code and flags are 0 for both PendingIntents; only the action string tells them
		// apart.
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
		Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, deliverIntent, 0);
		// Reports the send result through toasts and the loading dialog.
		context.registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				switch (getResultCode()) {
					case Activity.RESULT_OK: {
						// On success the toast and the dismissal wait 5000 ms, so the loading
						// dialog stays up for five seconds after the send succeeds.
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								context.showCusToast("短信发送成功，你会收到一条短信，你按照规定回复");
								context.dismissNetLoadingDialog();
							}
						}, 5000);
					}
					break;
					// These three codes share one failure branch. Any other result code matches no
					// case, so nothing is shown before the receiver unregisters.
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					case SmsManager.RESULT_ERROR_RADIO_OFF:
					case SmsManager.RESULT_ERROR_NULL_PDU: {
						context.showCusToast("充值失败");
						context.hideNetLoadingProgressDialog();
						break;
					}
				}
				// Unregisters after the first broadcast it receives, so this receiver handles a
				// single send-status event.
				receiverContext.unregisterReceiver(this);
			}
		}, new IntentFilter(SENT_SMS_ACTION));
		
		context.registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				// The delivery receiver does nothing but remove itself when its first broadcast
				// arrives.
				receiverContext.unregisterReceiver(this);
			}
		}, new IntentFilter(DELIVERED_SMS_ACTION));
		
		int len = message.length();
		// A message of 71 or more characters is split by divideMessage and each part is sent with
		// the same PendingIntents; a message of 70 or fewer goes out as one SMS.
		if(len > 70) {
			List<String> dx=sms.divideMessage(message);
			for(String dxt:dx) {
				sms.sendTextMessage(phoneNumber, null, dxt, sentPI, deliverPI);
			}
		} else {
			sms.sendTextMessage(phoneNumber, null, message, sentPI, deliverPI);
		}
	}
	
	/**
	 * 查询支付方式后进入对应的购买流程
	 */
	class AddGroupTask extends AsyncTask<String, Void, DorteRixRestResponse>{
		
		/**
		 * Kept from the constructor so onPostExecute can pass the same values on to the buy method
		 * it picks.
		 */
		private String phoneNumber, token, phoneType; 
		private DorteRixGroupInfo groupInfo;
		private DorteRixCallback callBack;
		
		public AddGroupTask(DorteRixGroupInfo groupInfo, String phoneNumber, String token,
				String phoneType, DorteRixCallback callBack) {
			this.groupInfo = groupInfo;
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
			this.callBack = callBack;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the background call and dismissed first thing in
			// onPostExecute.
			context.showNetLoadingDialog();
		}

		@Override
		protected DorteRixRestResponse doInBackground(String... params) {
			DorteRixRestResponse respStr = null;
			try {
				// A DorteRixClientServiceException is only printed, leaving respStr null, which
				// onPostExecute treats as a service error.
				respStr = new OrderService(context).getUserPayType(phoneNumber, token, phoneType);
			} catch (DorteRixClientServiceException e) {
				e.printStackTrace();
			}
			return respStr;
		}

		@Override
		protected void onPostExecute(DorteRixRestResponse result) {
			context.dismissNetLoadingDialog();
			// Each task calls checkToken with phoneType before it looks at the result, including
			// when the result is null.
			context.checkToken(phoneType);
			if(result == null) {
				context.showCusToast("调用服务异常");
			} else {
				// Comparing against the literal means a null response code falls through to the
				// unknown-error toast, not a NullPointerException.
				if("917".equals(result.getResponseCode())) {
					// 不是账单用户
					buyGroupWithNote(groupInfo, phoneNumber, token, phoneType, callBack);
				} else if("916".equals(result.getResponseCode())) {
					//是账单用户
					buyGroupWithBill(groupInfo, phoneNumber, token, phoneType, callBack);
				} else {
					context.showCusToast("未知错误");
				}
			}
		}
		
	}
	
	/**
	 * 短信方式购买
	 */
	class UseNotePayTask extends AsyncTask<String, Void, DorteRixRestResponse>{
		
		private String phoneNumber, token, phoneType; 
		private DorteRixGroupInfo groupInfo;
		private DorteRixCallback callBakc;
		
		public UseNotePayTask(DorteRixGroupInfo groupInfo, String phoneNumber, String token,
				String phoneType, DorteRixCallback callBack) {
			this.groupInfo = groupInfo;
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
			callBakc = callBack;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This progress dialog is closed with hideNetLoadingProgressDialog, unlike the plain
			// loading dialog used by the query tasks.
			context.showNetLoadingProgressDialog("正在使用短信购买");
		}

		@Override
		protected DorteRixRestResponse doInBackground(String... params) {
			DorteRixRestResponse resp = null;
			try {
				resp = new OrderService(context).useNotePay(groupInfo.getGroupId(),
						phoneNumber, token, phoneType);
			} catch (DorteRixClientServiceException e) {
				e.printStackTrace();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(DorteRixRestResponse result) {
			context.hideNetLoadingProgressDialog();
			context.checkToken(phoneType);
			if(result == null) {
				// A null result (the call threw) gets the same failure callback and toast as an
				// unrecognised response code.
				callBakc.excuteFail("");
				context.showCusToast("短信购买失败");
			} else {
				if(result.isSuccess()) {
					context.showCusToast("短信购买成功");
					callBakc.excuteSuccess("");
				} else if("917".equals(result.getResponseCode())) {
					context.showCusToast("余额不足,请充值");
					DialogInterface.OnClickListener rechargePosListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The failure callback fires as soon as the user taps recharge, before
							// the network and SIM checks, so it runs even if those checks stop the
							// SMS.
							callBakc.excuteFail("917");
							if(!Utils.checkNetWork(context)){
								context.showCusToast("您的网络无法正常连接，请检查网络连接");
								return;
							}
							if (!Utils.isSimAvailable(context)) {
								context.showCusToast("请确认sim卡是否插入或者sim卡暂时不可用!");
								return;
							}
							
							// 判断是否双卡
							if(context.isHaveRegisterTwoNumber()) {
								// 双卡
								Utils.sendRechargeSMS(context, "1066000000"
										, "5251126");
							} else {
								// 单卡
								sendSMS(groupInfo, "1066000000"
										, "5251126");
							}
						}
					};
					
					context.createAlertDialog(context, "提示信息",
						"充值过程是通过发送短信充值，请在规定时间内按照规定回复", "充值一元", "取消", rechargePosListener, null).show();
				} else if("05".equals(result.getResponseCode())) {
					context.showCusToast("你的网络连接出现异常，你本次购买已经成功");
					callBakc.excuteSuccess("");
				} else {
					callBakc.excuteFail("");
					context.showCusToast("短信购买失败");
				}
			}
		}
	}
	
	/**
	 * 使用账单支付
	 */
	class UserBillPaymentTask extends AsyncTask<String, Void, DorteRixRestResponse>{
		
		private String phoneNumber, token, phoneType; 
		private DorteRixGroupInfo groupInfo;
		private DorteRixCallback callBakc;
		
		public UserBillPaymentTask(DorteRixGroupInfo groupInfo, String phoneNumber, String token,
				String phoneType, DorteRixCallback callBack) {
			this.groupInfo = groupInfo;
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
			this.callBakc = callBack;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.showNetLoadingProgressDialog("正在使用账单支付");
		}

		@Override
		protected DorteRixRestResponse doInBackground(String... params) {
			DorteRixRestResponse resp = null;
			try {
				resp = new OrderService(context).buyGroupByBill(groupInfo.getGroupId(),
						phoneNumber, token, phoneType);
			} catch (DorteRixClientServiceException e) {
				e.printStackTrace();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(DorteRixRestResponse result) {
			context.hideNetLoadingProgressDialog();
			context.checkToken(phoneType);
			if(result == null) {
				// Every outcome of the bill task passes "bill" to the callback, whether it
				// succeeds or fails.
				callBakc.excuteFail("bill");
				context.showCusToast("使用账单支付失败");
			} else {
				if(result.isSuccess()) {
					callBakc.excuteSuccess("bill");
					context.showCusToast("使用账单支付成功");
				} else if("05".equals(result.getResponseCode())) {
					callBakc.excuteSuccess("bill");
					context.showCusToast("你已经购买过此产品");
				} else {
					callBakc.excuteFail("bill");
					context.showCusToast("使用账单支付失败");
				}
			}
		}
	}
	
	
	/**
	 * 查询用户余额
	 */
	class CheckAccountBalancesTask extends AsyncTask<String, Void, DorteRixUser>{
		
		private String phoneNumber, token, phoneType; 
		private DorteRixCallback callBack;
		
		public CheckAccountBalancesTask(String phoneNumber, String token, String phoneType,
				DorteRixCallback callBack) {
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
			this.callBack = callBack;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.showNetLoadingDialog();
		}

		@Override
		protected DorteRixUser doInBackground(String... params) {
			DorteRixUser user = null;
			try {
				// The result is a DorteRixUser; only its balance is used later.
				user = new OrderService(context).checkAccountBalancess(phoneNumber, token, phoneType);
			} catch (DorteRixClientServiceException e) {
				e.printStackTrace();
			}
			return user;
		}

		@Override
		protected void onPostExecute(DorteRixUser result) {
			context.dismissNetLoadingDialog();
			context.checkToken(phoneType);
			if(result == null) {
				context.showCusToast("刷新失败");
				// On a null result the failure callback runs after the toast and gets an empty
				// string.
				callBack.excuteFail("");
			} else {
				context.showCusToast("刷新成功");
				// The balance is turned into a string by concatenation and passed as the success
				// payload, so a balance of 3.5 arrives as "3.5".
				callBack.excuteSuccess(""+result.getUserBalance());
			}
		}

		
	}
}
