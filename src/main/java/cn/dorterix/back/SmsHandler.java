package cn.dorterix.back;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

/**
 * 接收SmsObserver匹配到的验证码短信（msg.obj为该短信的_id），将其标为已读，
 * 使之不再被当作未读验证码短信重复匹配
 */
public class SmsHandler extends Handler {

	private Context mContext;

	public SmsHandler(Context context) {
		mContext = context;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			ContentValues values = new ContentValues();
			values.put("read", "1");
			mContext.getContentResolver().update(Uri.parse("content://sms/inbox"), values,
					"_id=?", new String[] { msg.obj.toString() });
		} catch (Exception e) {
			// 非默认短信应用可能无权写短信库
			e.printStackTrace();
		}
	}
}
