package cn.dorterix.back;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import mobi.lorvirio.tomato.restclient.util.Utils;

/**
 * 短信广播接收：收到验证码短信时（规则与SmsObserver相同）取出【】中的验证码，
 * 交给注册本接收器的界面（需实现CodeSmsRecvObserver，如HandRegActivity）
 */
public class SMSReceiver extends BroadcastReceiver {
	private static final String ADDRESS_TAG = "1065752";
	private static final String CONTENT_TAG = "【来电情景】";

	@Override
	public void onReceive(Context context, Intent intent) {
		// 动态注册时context即注册它的Activity
		if (!(context instanceof CodeSmsRecvObserver)) {
			return;
		}
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null) {
			return;
		}
		for (SmsMessage sms : messages) {
			String address = sms.getOriginatingAddress();
			String body = sms.getMessageBody();
			if (address == null || body == null) {
				continue;
			}
			int acIndex = body.indexOf(CONTENT_TAG);
			if (address.contains(ADDRESS_TAG) && acIndex != -1) {
				String code = Utils.middleSub(body.substring(0, acIndex), "【", "】");
				if (code != null) {
					((CodeSmsRecvObserver) context).onRecvCode(code);
					return;
				}
			}
		}
	}
}
