/*
 * Handles push broadcasts according to the action number in their extras. For action 10001 it
 * decodes the payload bytes as a JSON object, passes its type and content to NotifyService, calls
 * startnotify and records an analytics event. For action 10002 it stores the given client id in
 * AppSetting. Other actions are ignored.
 */
package cn.dorterix.back;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mobstat.StatService;

import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.util.Utils;

import org.json.JSONObject;

public class GexinMsgReceiver extends BroadcastReceiver {
	private Bundle bundle = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// The bytes are decoded with the platform default charset.
				String strPayload = new String(payload);
				Utils.showLog("payload string:"+strPayload);
				try {
					// A payload that is not JSON or lacks either key is dropped with no
					// notification and no event.
					JSONObject json = new JSONObject(strPayload);
					String actionName = json.getString("type");
					String actionContent = json.getString("content");
					NotifyService msg = new NotifyService(context, intent, actionName, actionContent);
					msg.startnotify();
					StatService.onEvent(context, "118", "接收推送消息");
				} catch (Exception ex) {
				}
			}
			break;
		case 10002:
			String cid = bundle.getString("clientid");
			AppSetting.getInstance(context).setGexinClientId(cid);
			break;
		default:
			break;
		}
	}
}
