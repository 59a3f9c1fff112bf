/*
 * Fetches missed-call or new-voice-mail lists in the background and turns them into status-bar
 * notifications, one per SIM that has items. The constructor parses the type, builds a single
 * shared Notification with LED, sound, vibrate and tap-target settings, and must run before
 * startnotify. startnotify launches the AsyncTask that matches the type. Its doInBackground
 * queries sim1, and sim2 when a second number is registered. Its onPostExecute stores the counts
 * in AppSetting, broadcasts a refresh to MainActivity and posts the notifications.
 */
package cn.dorterix.back;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;

import cn.dorterix.R;
import cn.dorterix.service.MissingCallService;
import cn.dorterix.service.VoiceMailService;
import cn.dorterix.ui.MainActivity;
import cn.dorterix.ui.MissedCallActivity;
import cn.dorterix.ui.VoiceMsgContactActivity;

import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.MissingCallData;
import mobi.lorvirio.tomato.restclient.androidpo.VoiceMsgData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;

public class NotifyService {

	/**
	 * sim1 and sim2 use separate IDs for each kind, so up to four notifications can be shown at
	 * once without replacing each other.
	 */
	public static final int MESSAGENOTI_ID = 11;
	public static final int MESSAGENOTI_ID2 = 14;
	public static final int MESSAGEMAIL_ID = 12;
	public static final int MESSAGEMAIL_ID2 = 15;

	/**
	 * These counts and messages keep their initial 0 and "" when the matching fetched list is null
	 * or empty.
	 */
	private int missCount = 0;
	private int missCount2 = 0;

	private int mailCount = 0;
	private int mailCount2 = 0;

	private String missCallMsg = "";
	private String missCallMsg2 = "";

	private String mailMsg = "";
	private String mailMsg2 = "";

	private Context context;
	private Intent intent;
	private Notification notification;

	/**
	 * 1 means missed calls and 2 means voice mail. Any other value opens MissedCallActivity on
	 * tap, but startnotify runs no task for it.
	 */
	private int type;
	private String notiContent;

	private static final int NOTI_TYPE_MISSCALL = 1;
	private static final int NOTI_TYPE_VOICEBOX = 2;

	private NotificationManager notificationManager;

	public NotifyService(Context context, Intent intent, String stype,String content) {
		this.context = context;
		this.intent = intent;
		this.notiContent = content;
		// Integer.valueOf throws NumberFormatException for a null or non-numeric stype, so
		// construction fails on such input.
		this.type = Integer.valueOf(stype);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		initNoti();
	}

	private void initNoti() {
		// The LED blinks green, 300 ms on and 1000 ms off. FLAG_AUTO_CANCEL removes the
		// notification when it is tapped.
		notification = new Notification(R.drawable.ic_launcher, "", System.currentTimeMillis());
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;

		// Sound and vibrate preferences are read once here, so preference changes made later do
		// not affect this instance.
		setNotificatonDefault();
        Intent notificationIntent=null;
		switch (type) {
			case NOTI_TYPE_MISSCALL:
				 notificationIntent = new Intent(context, MissedCallActivity.class);
				break;
			case NOTI_TYPE_VOICEBOX:
				 notificationIntent = new Intent(context, VoiceMsgContactActivity.class);
				break;
			default:
				 notificationIntent = new Intent(context, MissedCallActivity.class);
				break;

		}
		// CLEAR_TOP reuses an existing instance of the target activity and finishes any activities
		// stacked above it.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent instead of
		// keeping the stale one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;

	}

	private void setNotificatonDefault() {

		if (AppSetting.getInstance(context).getNotiSound()) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (AppSetting.getInstance(context).getNotiVibrate()) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
	}

	/**
	 * Each call starts a new AsyncTask, which then works on the shared notification and counters.
	 */
	public void startnotify() {

		switch (type) {
			case NOTI_TYPE_MISSCALL:
				InitMissCallNumTask initMissCallNumTask = new InitMissCallNumTask();
				initMissCallNumTask.execute("");
				break;
			case NOTI_TYPE_VOICEBOX:
				InitMailNumTask initMailNumTask = new InitMailNumTask();
				initMailNumTask.execute("");
				break;
		}

	}

	class InitMissCallNumTask extends AsyncTask<String, Void, Boolean> {

		private List<MissingCallData> missCallList1 = new ArrayList<MissingCallData>();
		private List<MissingCallData> missCallList2 = new ArrayList<MissingCallData>();

		@Override
		protected Boolean doInBackground(String... params) {

			// Runs off the main thread, and the third argument labels which SIM is being queried.
			missCallList1 = MissingCallService.getInstance(context)
					.getMissingCallList(AppSetting.getInstance(context).getPhoneNumber(), AppSetting.getInstance(context).getToken(), "sim1");

			if (AppSetting.getInstance(context).haveRegTwoNumber()) {
				missCallList2 = MissingCallService.getInstance(context)
						.getMissingCallList(AppSetting.getInstance(context).getPhoneNumber2(), AppSetting.getInstance(context).getToken2(), "sim2");
			}
			// The Boolean result is never used; onPostExecute relies only on the two list fields.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// For a null or empty list, setMissCallNum is not called, so AppSetting keeps its
			// previous value. For example, 3 entries store 3 and the message becomes "您有 3个漏接来电".
			if (missCallList1 != null && missCallList1.size() > 0) {
				AppSetting.getInstance(context).setMissCallNum(missCallList1.size());
				missCount = missCallList1.size();
				missCallMsg = "您有 " + missCount + "个漏接来电";
			}

			if (missCallList2 != null && missCallList2.size() > 0) {
				AppSetting.getInstance(context).setMissCallNum2(missCallList2.size());
				missCount2 = missCallList2.size();
				missCallMsg2 = "您sim2有 " + missCount2 + "个漏接来电";
			}

			Intent intent = new Intent(MainActivity.INTENT_MISS_CALL_ACTION);
			// The broadcast count comes from notiContent, not from the fetched lists. This parse
			// sits outside the try block, so notiContent must hold an integer.
			int missNum = Integer.valueOf(notiContent);
			intent.putExtra("miss_count", missNum);
			context.sendBroadcast(intent);

			try {
				if (missCallList1 != null && missCallList1.size() > 0) {
					notificationManager.cancel(MESSAGENOTI_ID);// 取消之前设定过的notification
					notification.setLatestEventInfo(context, context.getString(R.string.app_name), missCallMsg, notification.contentIntent);
					notificationManager.notify(MESSAGENOTI_ID, notification);
				}

				if (missCallList2 != null && missCallList2.size() > 0) {
					notificationManager.cancel(MESSAGENOTI_ID2);// 取消之前设定过的notification
					// The same Notification object is reused, and its text is overwritten with the
					// sim2 message before this second post.
					notification.setLatestEventInfo(context, context.getString(R.string.app_name), missCallMsg2, notification.contentIntent);
					notificationManager.notify(MESSAGENOTI_ID2, notification);
				}

			} catch (Exception e) {
				// Failures while cancelling or posting are only logged, and a failure in the sim1
				// block skips the sim2 block.
				e.printStackTrace();
			}
		}
	}

	class InitMailNumTask  extends AsyncTask<String, Void, Boolean> {

		private List<VoiceMsgData> mailNumList1 = new ArrayList<VoiceMsgData>();
		private List<VoiceMsgData> mailNumList2 = new ArrayList<VoiceMsgData>();

		public InitMailNumTask() {
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Same SIM pattern as the missed-call task: sim1 is always queried, and sim2 only when
			// a second number is registered.
			mailNumList1 = VoiceMailService.getInstance(context).getNewVoiceCallList(AppSetting.getInstance(context).getPhoneNumber(), AppSetting.getInstance(context).getToken(),
					"sim1");
			if (AppSetting.getInstance(context).haveRegTwoNumber()) {
				mailNumList2 = VoiceMailService.getInstance(context).getNewVoiceCallList(AppSetting.getInstance(context).getPhoneNumber2(), AppSetting.getInstance(context).getToken2(),
						"sim2");
			}

			return null;

		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (mailNumList1 != null && mailNumList1.size() > 0) {
				mailCount = mailNumList1.size();
				// For example, 2 new items give "您有 2封语音邮件", and setVmNum stores 2.
				mailMsg = "您有 " + mailCount + "封语音邮件";
				AppSetting.getInstance(context).setVmNum(mailNumList1.size());
			}

			if (mailNumList2 != null && mailNumList2.size() > 0) {
				mailCount2 = mailNumList2.size();
				mailMsg2 = "您sim2有 " + mailCount2 + "封语音邮件";
				AppSetting.getInstance(context).setVmNum2(mailNumList2.size());
			}

			// Unlike the missed-call broadcast, this one carries no count extra.
			Intent intent = new Intent(MainActivity.INTENT_VOICE_MAIL_ACTION);
			context.sendBroadcast(intent);

			try {
				if (mailNumList1 != null && mailNumList1.size() > 0) {
					notificationManager.cancel(MESSAGEMAIL_ID);// 取消之前设定过的notification
					notification.setLatestEventInfo(context, context.getString(R.string.app_name), mailMsg, notification.contentIntent);
					notificationManager.notify(MESSAGEMAIL_ID, notification);
				}

				if (mailNumList2 != null && mailNumList2.size() > 0) {
					notificationManager.cancel(MESSAGEMAIL_ID2);// 取消之前设定过的notification
					notification.setLatestEventInfo(context, context.getString(R.string.app_name), mailMsg2, notification.contentIntent);
					notificationManager.notify(MESSAGEMAIL_ID2, notification);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
