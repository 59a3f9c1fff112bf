package cn.dorterix.back;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import mobi.lorvirio.tomato.restclient.util.Utils;

/**
 * 短信观察
 */
public class SmsObserver extends ContentObserver {
    private static final String ADDRESS_TAG = "1065752";
    private static final String CNT_RIGHTTAG = "】";
    private static final String CNT_LEFTTAG = "【";
    private static final String CONTENT_TAG = "【来电情景】";
    private ContentResolver mCntResolver;
    private CodeSmsRecvObserver mCodeRecvOb;
    private static final String[] queryColumn = new String[]{"_id", "address", "read", "body", "date"};
    private Handler mHandler;

    /**
     * @param handler       消息
     * @param resolver      解析
     * @param codeRecvOb    监听器
     */
    public SmsObserver(Handler handler, ContentResolver resolver, CodeSmsRecvObserver codeRecvOb) {
        super(handler);
        mCntResolver = resolver;
        mCodeRecvOb = codeRecvOb;
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        //查询收件箱中的未读短信
        Cursor inboxCnt = mCntResolver.query(
                Uri.parse("content://sms/inbox"), queryColumn,
                "read=?", new String[]{"0"}, "_id desc");
        if (null == inboxCnt) {
            return;
        }
        if (inboxCnt.getCount() <= 0)
            return;
        inboxCnt.moveToFirst();
        do {
            String id = inboxCnt.getString(0);
            String address = inboxCnt.getString(1);
            String body = inboxCnt.getString(3);
            Utils.showLog("sms onchange:" + body);
            int acIndex = body.indexOf(CONTENT_TAG);
            if ((address.contains(ADDRESS_TAG) && acIndex != -1)) {
                String code = Utils.middleSub(body.substring(0, acIndex), CNT_LEFTTAG, CNT_RIGHTTAG);
                if (code != null) {
                    Message msg = new Message();
                    msg.obj = id;
                    mHandler.sendMessage(msg);
                    mCodeRecvOb.onRecvCode(code);
                    inboxCnt.close();
                    return;
                }
            }
        } while (inboxCnt.moveToNext());
        inboxCnt.close();
    }
}
