/*
 * Shows the voice messages stored by VoiceMailService and lets the user play, delete or clear
 * them, and switch the voice box on or off. Opening the screen sends a VOICE_MAIL_CLEAR broadcast
 * with count 0, then loads the list in a background task. Each task that deletes or clears
 * messages replaces both msglist and the adapter ad in onPostExecute. Both item handlers index
 * msglist by row position, so the list and the adapter must stay in step. Tapping a row marks it
 * read and plays its audio, downloading it first when no local file exists. The switch toggles the
 * voice box for VIP users and otherwise offers a purchase through BuyVipAsyncTask.
 */
package cn.dorterix.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.adapter.VoiceMailAdapter;
import cn.dorterix.service.ProductService;
import cn.dorterix.service.VoiceMailService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.VoiceMsgData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class VoiceBoxActivity extends BaseActivity {
	private ListView listVoiceMail;
	private List<VoiceMsgData> msglist;
	private Button btnSwitch, btnClear;
	private TextView tvMail;

	private VoiceMailAdapter ad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_box);
		// Sent on every open, before any message is loaded or marked read, so receivers get a
		// count of 0 even if unread messages remain.
		Intent intent = new Intent("VOICE_MAIL_CLEAR");
		intent.putExtra("count", 0);
		sendBroadcast(intent);
		registerView();
		// The list is read off the main thread; initListener can attach handlers before the read
		// finishes, because no rows exist until an adapter is set.
		new InitListAsyncTask().execute("");
		initListener();
	}

	private void registerView() {
		listVoiceMail = (ListView) findViewById(R.id.listVoiceMail);
		btnSwitch = (Button) findViewById(R.id.btnSwitch);
		btnClear = (Button) findViewById(R.id.btnClear);
		tvMail = (TextView) findViewById(R.id.tvMail);
		// The button background and label colour mirror the stored voice box setting; the switch
		// listener and BuyVipAsyncTask repeat this update after changing it.
		if (AppSetting.getInstance(this).isVoiceBoxEnable()) {
			btnSwitch.setBackgroundResource(R.drawable.tab_btn_enable);
		} else {
			btnSwitch.setBackgroundResource(R.drawable.tab_btn_disable);
		}
		tvMail.setTextColor(Utils.getTextColor(AppSetting.getInstance(this).isVoiceBoxEnable()));
	}

	private void initListener() {
		btnSwitch.setOnClickListener(onSwitchClickListener);
		btnClear.setOnClickListener(onClearClickListener);
		listVoiceMail.setOnItemClickListener(onMailItemClickListener);
		listVoiceMail.setOnItemLongClickListener(onMailItemLongClickListener);
	}

	public void onBackClick(View v) {
		finish();
	}

	// 异步加载
	class InitListAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuc = false;
			// msglist is written here on the worker thread and read by onPostExecute on the main
			// thread only after this returns.
			msglist = VoiceMailService.getInstance(VoiceBoxActivity.this).getSavedVoiceCallList();
			return isSuc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissNetLoadingDialog();
			try {
				// A null list leaves the ListView with no adapter, so it shows no rows and
				// receives no item clicks.
				if (msglist != null) {
					ad = new VoiceMailAdapter(VoiceBoxActivity.this, msglist);
					listVoiceMail.setAdapter(ad);
				}
			} catch (Exception e) {

			}
		}
	}

	// 删除语音信箱
	class DelMailAsyncTask extends AsyncTask<String, Void, Boolean> {
		ProgressDialog progressDialog;
		VoiceMsgData data;

		DelMailAsyncTask(VoiceMsgData voiceMail) {
			data = voiceMail;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses its own dialog, which the back key cannot dismiss, instead of the shared
			// loading dialog, so the screen stays blocked until the delete finishes.
			progressDialog = new ProgressDialog(VoiceBoxActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在加载...");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuc = false;
			VoiceMailService.getInstance(VoiceBoxActivity.this).delMsg(data);
			// The stored list is read again after deleting, so the view reflects what the service
			// holds rather than a row removed locally.
			msglist = VoiceMailService.getInstance(VoiceBoxActivity.this).getSavedVoiceCallList();
			return isSuc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				progressDialog.dismiss();
				// A null reload is shown as an empty list, unlike the initial load, which leaves
				// the view without an adapter.
				if (msglist == null) {
					msglist = new ArrayList<VoiceMsgData>();
				}

				ad = new VoiceMailAdapter(VoiceBoxActivity.this, msglist);
				listVoiceMail.setAdapter(ad);
			} catch (Exception e) {

			}
		}
	}

	// 清空语音信箱
	class ClearMailAsyncTask extends AsyncTask<String, Void, Boolean> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuc = false;
			// After the service clears its data, onPostExecute shows an empty list without reading
			// the store back.
			VoiceMailService.getInstance(VoiceBoxActivity.this).clearData();
			return isSuc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissNetLoadingDialog();
			try {
				msglist = new ArrayList<VoiceMsgData>();
				ad = new VoiceMailAdapter(VoiceBoxActivity.this, msglist);
				listVoiceMail.setAdapter(ad);
			} catch (Exception e) {

			}
		}
	}

	// 下载语音信箱的声音到本地，并播放
	class DownloadRingAsyncTask extends AsyncTask<String, Void, String> {
		String fileUrl, filePath;

		DownloadRingAsyncTask(String url, String path) {
			fileUrl = url;
			filePath = path;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// onPostExecute plays the returned path only when it is non-null; a null path just
			// closes the loading dialog.
			String path = VoiceMailService.getInstance(VoiceBoxActivity.this).downloadVoiceFile(fileUrl, filePath);
			return path;

		}

		@Override
		protected void onPostExecute(String result) {
			dismissNetLoadingDialog();
			if (result != null) {
				playRing(VoiceBoxActivity.this, result, "正在播放语音邮箱");
			}
		}
	}

	private AdapterView.OnItemLongClickListener onMailItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
			// The message is captured now, so the delete acts on this row's data even if msglist
			// is replaced before the user confirms.
			final VoiceMsgData data = msglist.get(position);

			DialogInterface.OnClickListener deleteVoicePosListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					new DelMailAsyncTask(data).execute("");
				}

			};

			AlertDialog alert = createAlertDialog(VoiceBoxActivity.this, "提示信息", "是否删除此语音邮件?", "删除", "取消", deleteVoicePosListener, negListener);
			alert.show();

			return false;
		}
	};

	private AdapterView.OnItemClickListener onMailItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			VoiceMsgData data = msglist.get(position);
			// The read flag is set through the service, then notifyDataSetChanged redraws the rows
			// from the same msglist.
			VoiceMailService.getInstance(VoiceBoxActivity.this).setReaded(data);
			ad.notifyDataSetChanged();
			String url = data.voiceUrl;
			// The local path is derived from the URL and passed to the download, so a file already
			// saved at that path is played directly without downloading.
			String filePath = Utils.getVoiceMailFilePathFromUrl(url);
			File dirFile = new File(filePath);
			if (dirFile.exists()) {
				playRing(VoiceBoxActivity.this, filePath, "正在播放语音邮件");
			} else {
				new DownloadRingAsyncTask(url, filePath).execute("");
			}
		}
	};

	private View.OnClickListener onClearClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Clears all messages at once, with no confirmation dialog, unlike single deletes.
			new ClearMailAsyncTask().execute("");
		}
	};

	private View.OnClickListener onSwitchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Only VIP users can toggle; the new state is read back from AppSetting before the
			// button and label colour are updated.
			if (AppSetting.getInstance(VoiceBoxActivity.this).isVip()) {
				AppSetting.getInstance(VoiceBoxActivity.this).setVoiceBoxe(!AppSetting.getInstance(VoiceBoxActivity.this).isVoiceBoxEnable());
				if (AppSetting.getInstance(VoiceBoxActivity.this).isVoiceBoxEnable()) {
					btnSwitch.setBackgroundResource(R.drawable.tab_btn_enable);
				} else {
					btnSwitch.setBackgroundResource(R.drawable.tab_btn_disable);
				}
				tvMail.setTextColor(Utils.getTextColor(AppSetting.getInstance(VoiceBoxActivity.this).isVoiceBoxEnable()));
			} else {
				// Non-VIP users see the purchase offer only while the voice box is off; if it is
				// on, the tap does nothing.
				if (!AppSetting.getInstance(VoiceBoxActivity.this).isVoiceBoxEnable()) {
					new AlertDialog.Builder(VoiceBoxActivity.this).setTitle("提示信息").setMessage("购买VIP服务提供如下功能：\n 1、可开启10个不同的VIP群组，每个群组可以设置不同的个性拒接音 \n 2、免费使用语音信箱，每个月可接受100个语音 \n 3、提供拒接来电短信提醒服务。\n VIP服务至2013年2月28日，推广期间内免费享用。").setPositiveButton("购买", new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new BuyVipAsyncTask().execute("");
						}

					}).setNegativeButton("取消", new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();
				}
			}
		}
	};

	// 购买VIP
	class BuyVipAsyncTask extends AsyncTask<String, Void, Boolean> {

		DorteRixUser user;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			// Without a stored phone number no purchase request is made and the task returns
			// false.
			String number = AppSetting.getInstance(VoiceBoxActivity.this).getPhoneNumber();
			if (number != null) {
				// Sends the number, the saved token and the literal "sim1"; a non-null user means
				// the service answered.
				user = ProductService.getInstance(VoiceBoxActivity.this).buyVipService(number, AppSetting.getInstance(VoiceBoxActivity.this).getToken(), "sim1");
				if (user != null) {
					return true;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissNetLoadingDialog();
			try {

				// Success is decided from the returned user, not from the Boolean result: a VmFlag
				// of "1" turns the voice box on, and isVip() decides between the success and
				// failure toasts.
				if (user != null && "1".equals(user.getVmFlag())) {
					AppSetting.getInstance(VoiceBoxActivity.this).setVoiceBoxe(true);
				}

				if (user != null && user.isVip()) {
					showCusToast("购买成功");
					AppSetting.getInstance(VoiceBoxActivity.this).setVipValue(true);
					btnSwitch.setBackgroundResource(R.drawable.tab_btn_enable);
					// The label colour is read from the stored setting, which the VmFlag check
					// above may have just switched on.
					tvMail.setTextColor(Utils.getTextColor(AppSetting.getInstance(VoiceBoxActivity.this).isVoiceBoxEnable()));
				} else {
					showCusToast("购买失败");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
