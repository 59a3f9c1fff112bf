/*
 * Runs a paid group-join flow for one BaseActivity screen. AddGroupTask fetches the user's pay
 * type in the background, and its response code picks either a bill-payment or a balance-payment
 * confirmation dialog. Confirming starts UserBillPaymentTask or UseNotePayTask, which report to
 * the caller's DorteRixCallback and show a toast; a balance shortfall offers a recharge by SMS.
 * Every task uses the shared context for loading dialogs, token checks and toasts. Each task
 * catches only DorteRixClientServiceException and turns it into a null result, which its UI step
 * reports as a failure.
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

import java.util.ArrayList;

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
 * Runs the group purchase flow for one screen. It asks the server for the payment type, shows a
 * confirmation dialog, then pays by bill or from the balance, reporting back through the
 * DorteRixCallback.
 */
public class GroupBuyTask {
	
	/**
	 * The screen shared by every task and dialog, used for network calls, dialogs, toasts and
	 * token checks; the inner tasks read it from the outer instance.
	 */
	private BaseActivity context;
	/**
	 * Keeps the latest balance-payment dialog; each buyGroupWithNote call replaces it.
	 */
	private BuyWithNoteDialog noteDialog;

	public GroupBuyTask(BaseActivity context) {
		this.context = context;
	}
	
	/**
	 * 检查用户余额
	 * @param phoneNumber
	 * @param token
	 * @param phoneType
	 * @param callBack
	 */
	public void checkUserBlances(String phoneNumber, String token, String phoneType, DorteRixCallback callBack){
		// The empty string argument is ignored; doInBackground reads only the constructor fields.
		new CheckAccountBalancesTask(phoneNumber, token, phoneType, callBack).execute("");
	}
	
	/**
	 * 加入群组: 先查询支付方式, 再按账单或短信购买
	 */
	public void addThisGroup(DorteRixGroupInfo groupInfo, String phoneNumber, String token, String phoneType, DorteRixCallback callBack) {
		// Only starts the pay-type lookup; the purchase itself begins after the user confirms the
		// dialog chosen in onPostExecute.
		new AddGroupTask(groupInfo, phoneNumber, token, phoneType, callBack).execute("");
	}
	
	class AddGroupTask extends AsyncTask<String, Void, DorteRixRestResponse> {

		private DorteRixGroupInfo groupInfo;
		private String phoneNumber;
		private String token;
		private String phoneType;
		private DorteRixCallback callBack;
		
		public AddGroupTask(DorteRixGroupInfo groupInfo,String phoneNumber, String token, String phoneType, DorteRixCallback callBack) {
			super();
			this.groupInfo = groupInfo;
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
		protected DorteRixRestResponse doInBackground(String... params) {
			// Stays null when the service throws, so onPostExecute shows the service-error toast.
			DorteRixRestResponse respStr = null;
			try {
				 OrderService orderService = new OrderService(context);
				 respStr = orderService.getUserPayType(phoneNumber, token, phoneType);
			} catch (DorteRixClientServiceException e) {
				e.printStackTrace();
			}
			return respStr;
		}

		@Override
		protected void onPostExecute(DorteRixRestResponse result) {
			context.dismissNetLoadingDialog();
			
			//检查token
			context.checkToken(phoneType);
			if (result == null) {
				context.showCusToast("调用服务异常");
			} else {
				// Code "916" leads to the bill dialog and "917" to the balance dialog; any other
				// code, including a success code, only shows an unknown-error toast and calls no
				// callback.
				if ("916".equals(result.getResponseCode())) { // 对应服务端状态码
					//提示用户,是否用账单的方式来消费
					buyGroupWithBill(groupInfo ,phoneNumber, token, phoneType, callBack);
				} else if ("917".equals(result.getResponseCode())) {
					// 提示用户,是否从账户余额中扣除
					buyGroupWithNote(groupInfo, phoneNumber, token, phoneType, callBack);
				} else {
					context.showCusToast("未知错误");
				}
			}
		}
	}
	
	/**
	 * Refreshes the balance and returns it to the caller as a string through the callback.
	 */
	class CheckAccountBalancesTask extends AsyncTask<String, Void, DorteRixUser> {

		private String phoneNumber;
		private String token;
		private String phoneType;
		private DorteRixCallback callBack;
		
		public CheckAccountBalancesTask(String phoneNumber, String token, String phoneType, DorteRixCallback callBack) {
			super();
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
				 OrderService orderService = new OrderService(context);
				 user = orderService.checkAccountBalancess(phoneNumber, token, phoneType);
			} catch (DorteRixClientServiceException e) {
				e.printStackTrace();
			}
			return user;
		}

		@Override
		protected void onPostExecute(DorteRixUser result) {
			context.dismissNetLoadingDialog();
			
			//检查token
			context.checkToken(phoneType);
			// A null user means the service threw; the callback gets an empty failure payload.
			if (result == null) {
				context.showCusToast("刷新失败");
				callBack.excuteFail("");
			} else {
				context.showCusToast("刷新成功");
				// The balance is turned into text by string concatenation, so a balance of 12
				// reaches the callback as "12".
				callBack.excuteSuccess(result.getUserBalance()+"");
			}
		}
	}

	/**
	 * 购买该群组 (账单支付)
	 */
	public void buyGroupWithBill(final DorteRixGroupInfo groupInfo,final String phoneNumber, final String token, final String phoneType,final DorteRixCallback callBack) {
		BuyWithBillDialog dlg = new BuyWithBillDialog(context);
		// The price is inserted as returned by getGroupPrice, for example a price of 5 gives
		// "需要5元".
		String txt = "        加入该群组需要"+groupInfo.getGroupPrice()+"元 有效期为一个月,所产生的费用将会以账单的方式生成,你可以在下个月账单上看到你的消费记录,请确认是否购买?";
		dlg.displayTxt = txt;
		// The payment task starts only when the user confirms; if the dialog is dismissed, nothing
		// runs and the callback is never called.
		dlg.mListener = new BuyWithBillDialog.OnBuyClickListener() {
			
			@Override
			public void buyWithBill() {
				new UserBillPaymentTask(groupInfo, phoneNumber, token, phoneType, callBack).execute("");
			}
		};
		dlg.show();
	}
	
	/**
	 * 购买该群组 (余额支付)
	 */
	public void buyGroupWithNote(final DorteRixGroupInfo groupInfo, final String phoneNumber, final String token, final String phoneType, final DorteRixCallback callBack) {
		noteDialog = new BuyWithNoteDialog(context);
		String txt = "        加入该群组需要"+groupInfo.getGroupPrice()+"元 有效期至为一个月,所产生的费用将会从你的账户余额中扣除,请确认是否购买?";
		noteDialog.displayTxt = txt;
		// Confirming starts the balance payment; its result is handled in UseNotePayTask.
		noteDialog.mListener = new BuyWithNoteDialog.OnBuyClickListener() {
			
			@Override
			public void buy() {
				new UseNotePayTask(groupInfo, phoneNumber, token, phoneType, callBack).execute("");
			}
		};
		noteDialog.show();
	}
	
	/**
	 * 使用短信充值
	 * @param groupInfo
	 * @param number
	 * @param msg
	 */
	public void sendSMS(final DorteRixGroupInfo groupInfo, String number, String msg){  
        //获取短信管理器   
        android.telephony.SmsManager smsManager = android.telephony.SmsManager.getDefault();  
        //附加的action，以便于识别发送的是否成功，构建intent   
        String SENT_SMS_ACTION = "SENT_SMS_ACTION";     
        // The sent and delivered actions each have their own receiver, matched by these action
        // strings.
        String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";   
        Intent sentIntent = new Intent(SENT_SMS_ACTION);  
        //构建PedingIntent   
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);    
        //注册广播,当系统发送完短信后，会发送此广播,通过检测此广播判断是否发送成功
        context.registerReceiver(new BroadcastReceiver(){   
            // Runs once the system reports the send result through sentPI; the receiver removes
            // itself after the first broadcast it gets.
            @Override   
            public void onReceive(Context _context, Intent _intent) {  
                switch(getResultCode()){
                case Activity.RESULT_OK:
                	// The Handler is bound to the thread running onReceive; the success toast and
                	// dialog dismissal wait 5000 ms.
                	Handler handler = new Handler();
                	handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							context.showCusToast("短信发送成功，你会收到一条短信，你按照规定回复");
							context.dismissNetLoadingDialog();
						}
					}, 5000);
                	break;
                // These three error codes share one failure toast; any other result code only
                // unregisters the receiver.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                		case SmsManager.RESULT_ERROR_NULL_PDU:	
                			context.showCusToast("充值失败");
                			context.hideNetLoadingProgressDialog();
                           break;   
                }  
                // Unregistering inside onReceive stops a later broadcast on the same action from
                // reaching this receiver.
                _context.unregisterReceiver(this);//注销短信发送状态的监听广播   
            }   
        }, new IntentFilter(SENT_SMS_ACTION));  
          
        Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);  
        // Request code 0 and flags 0 are the same as for sentPI; the two differ only by intent
        // action.
        PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, deliverIntent, 0);   //获取短信送达的广播的PendingIntent，当对方收到短信后，此广播将被触发   
        //注册广播，当短信送达后将发送此广播   
        context.registerReceiver(new BroadcastReceiver(){   
            @Override   
            public void onReceive(Context _context, Intent _intent) {               
                // Delivery reports are received only so the receiver can remove itself; nothing
                // else is done with them.
                _context.unregisterReceiver(this);//注意注销广播   
            }   
        }, new IntentFilter(DELIVERED_SMS_ACTION));   
          
        //如果短信长度超过70，将分过发送  
        if(msg.length()>70){  
            //短信拆分   
            ArrayList<String> divideMsgs = smsManager.divideMessage(msg);  
            // Every part reuses the same sentPI and deliverPI, so each part's send result goes to
            // the single sent receiver.
            for(String text : divideMsgs){  
                smsManager.sendTextMessage(number, null, text, sentPI, deliverPI);  
            }  
        }else{  
            // Messages of 70 characters or fewer go out as one text.
            smsManager.sendTextMessage(number, null, msg, sentPI, deliverPI);  
        }  
    }
	
	/**
	 * Pays for the group by bill and tags both callback outcomes with "bill".
	 */
	class UserBillPaymentTask extends AsyncTask<String, Void, DorteRixRestResponse> {

		private String phoneNumber,token,phoneType;
		private DorteRixCallback callBakc;
		private DorteRixGroupInfo groupInfo;
		
		public UserBillPaymentTask(DorteRixGroupInfo groupInfo,String phoneNumber,String token, String phoneType,DorteRixCallback callBack) {
			super();
			this.groupInfo = groupInfo;
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
			this.callBakc = callBack;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses the progress-dialog variant, which onPostExecute closes with
			// hideNetLoadingProgressDialog.
			context.showNetLoadingProgressDialog("正在使用账单支付");
		}

		@Override
		protected DorteRixRestResponse doInBackground(String... params) {
			DorteRixRestResponse resp = null;
			try {
				 OrderService orderService = new OrderService(context);
				 resp = orderService.buyGroupByBill(groupInfo.getGroupId(), phoneNumber, token, phoneType);
			} catch (DorteRixClientServiceException e) {
				e.printStackTrace();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(DorteRixRestResponse result) {
			context.hideNetLoadingProgressDialog();
			
			//检查token
			context.checkToken(phoneType);
			// A null response means the service threw; it is reported the same as a rejected
			// payment.
			if (result == null) {
				callBakc.excuteFail("bill");
				context.showCusToast("使用账单支付失败");
			} else {
				if(result.isSuccess()){
					callBakc.excuteSuccess("bill");
					context.showCusToast("使用账单支付成功");
				} else if ("05".equals(result.getResponseCode())) { // 对应服务端状态码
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
	 * Pays for the group from the account balance; callbacks get an empty payload, apart from
	 * "917" on the recharge path.
	 */
	class UseNotePayTask extends AsyncTask<String, Void, DorteRixRestResponse> {

		private String phoneNumber,token,phoneType;
		private DorteRixCallback callBakc;
		private DorteRixGroupInfo groupInfo;

		public UseNotePayTask(DorteRixGroupInfo groupInfo, String phoneNumber,String token, String phoneType,DorteRixCallback callBack) {
			super();
			this.groupInfo = groupInfo;
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
			this.callBakc = callBack;
		}
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.showNetLoadingProgressDialog("正在使用短信购买");
		}

		@Override
		protected DorteRixRestResponse doInBackground(String... params) {
			DorteRixRestResponse resp = null;
			try {
				 OrderService orderService = new OrderService(context);
				 resp = orderService.useNotePay(groupInfo.getGroupId(), phoneNumber, token, phoneType);
			} catch (DorteRixClientServiceException e) {
				e.printStackTrace();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(DorteRixRestResponse result) {
			context.hideNetLoadingProgressDialog();
			
			//检查token
			context.checkToken(phoneType);
			// A null response means the service threw, and it shows the same failure toast as an
			// unknown code.
			if (result == null) {
				callBakc.excuteFail("");
				context.showCusToast("短信购买失败");
			} else {
				if(result.isSuccess()){
					context.showCusToast("短信购买成功");
					callBakc.excuteSuccess("");
				} else if ("917".equals(result.getResponseCode())) { // 对应服务端状态码
					// On "917" the callback is not called unless the user taps the recharge
					// button; cancelling the dialog leaves the caller waiting.
					context.showCusToast("余额不足,请充值");
					// 正面响应
					DialogInterface.OnClickListener rechargePosListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The failure is reported first, before the network and SIM checks, so
							// the caller gets "917" even when no SMS can be sent.
							callBakc.excuteFail("917");
							if (!Utils.checkNetWork(context)) {
								context.showCusToast("您的网络无法正常连接，请检查网络连接");
							} else if(!Utils.isSimAvailable(context)){
								context.showCusToast("请确认sim卡是否插入或者sim卡暂时不可用!");
							} else {
								// With two registered numbers the recharge goes through
								// Utils.sendRechargeSMS; otherwise it goes through this class's
								// sendSMS with the same number and text.
								if(context.isHaveRegisterTwoNumber()){
									Utils.sendRechargeSMS(context, "1065000000", "5251126");
								}else {
									sendSMS(groupInfo, "1065000000", "5251126");
								}
							}
						}
					};
					// Only the positive button has a listener; the cancel button is given null.
					context.createAlertDialog(context, "提示信息", "充值过程是通过发送短信充值，请在规定时间内按照规定回复", "充值一元", "取消", rechargePosListener, null).show();
				} else if ("05".equals(result.getResponseCode())) { // 对应服务端状态码
					// Code "05" here is reported as success, with a toast saying the purchase
					// already went through despite a connection problem.
					context.showCusToast("你的网络连接出现异常，你本次购买已经成功");
					callBakc.excuteSuccess("");
				} else {
					// Any other non-success code is a failure with an empty payload.
					callBakc.excuteFail("");
					context.showCusToast("短信购买失败");
				}
			}
		}
	}
}
