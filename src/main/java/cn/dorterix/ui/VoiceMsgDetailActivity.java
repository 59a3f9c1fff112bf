/*
 * Shows the voice mails left by the contact held in VoiceMsgContactActivity.vmContact, and lets
 * the user play, delete and route them to earpiece or speaker. onCreate builds the views and
 * listeners, then InitListAsyncTask loads msglist from VoiceMailService off the UI thread and
 * binds it to a VmDetailAdapter. A tap marks the mail read and plays the local file, downloading
 * it first through DownloadRingAsyncTask when it is missing. A long press asks for confirmation,
 * and DelMailAsyncTask then deletes the mail and reloads the list. The persisted AppSetting
 * in-call flag records the chosen audio route, and onDestroy uses it to restore normal audio mode.
 */
package cn.dorterix.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.adapter.VmDetailAdapter;
import cn.dorterix.service.VoiceMailService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.VoiceMsgData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.po.VoiceMsgContact;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class VoiceMsgDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imgContactIcon;
	private TextView tvModeName;
	private ImageView ivModeIcon;
	private Button btnMode;
	private Button switchMode;
	private LinearLayout llMode;
	private ListView listview;
	/**
	 * Written by the background tasks and read by the item listeners by position, so it must stay
	 * the same list the current adapter shows or positions will point at the wrong mail.
	 */
	List<VoiceMsgData> msglist;
	private VmDetailAdapter adapter;
	private MediaPlayer mMediaPlayer;

	/**
	 * Same object as VoiceMsgContactActivity.vmContact; its fromNumber is reused to reload the
	 * list after a deletion.
	 */
	private VoiceMsgContact contact;
	private ProgressDialog pgPlayDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_mail_detail);
		// Assigned before anything else because setSpeakerphoneOn and onDestroy both use it.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		initView();
		initListener();
		// Runs after initListener so the list and its listeners already exist; a null fromNumber
		// leaves msglist unset and the list empty.
		new InitListAsyncTask(VoiceMsgContactActivity.vmContact.fromNumber)
				.execute();

	}
	
	private void initView(){
		switchMode = (Button) findViewById(R.id.switch_mode);
		llMode = (LinearLayout) findViewById(R.id.llMode);
		// The mode banner starts hidden and appears only after the route is switched.
		if (llMode.isShown()) {
			llMode.setVisibility(View.GONE);
		}

		ivModeIcon = (ImageView) findViewById(R.id.ivModeIcon);
		btnMode = (Button) findViewById(R.id.btmMode);
		tvModeName = (TextView) findViewById(R.id.tvModeName);
		imgContactIcon = (ImageView) findViewById(R.id.imgVmContact);
		listview = (ListView) findViewById(R.id.lvVoiceMail);
		contact = VoiceMsgContactActivity.vmContact;
		TextView tvName = (TextView) findViewById(R.id.tvMsgTitle);
		tvName.setText(contact.displayName);
		if (contact.icon != null) {
			try
			{
				// Returns the icon stream to its mark so decoding starts there rather than where
				// an earlier read stopped; if reset throws, the trace is printed and decoding is
				// still tried.
				contact.icon.reset();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			Bitmap bmp = BitmapFactory.decodeStream(contact.icon);
			imgContactIcon.setImageBitmap(bmp);
		}
	}
	
	private void initListener(){
		switchMode.setOnClickListener(this);
		btnMode.setOnClickListener(this);
		// One player serves every playback; the dialog's button stops it.
		mMediaPlayer = new MediaPlayer();
		pgPlayDialog = new ProgressDialog(this);
		pgPlayDialog.setButton("结束", onDialogPlayButtonClickListener);
		// Not cancelable, so the button, which also stops playback, is the only way to close the
		// dialog.
		pgPlayDialog.setCancelable(false);
		pgPlayDialog.setMessage("正在播放语音邮件");
		listview.setOnItemClickListener(onMailItemClickListener);
		listview.setOnItemLongClickListener(onMailItemLongClickListener);
	}

	/**
	 * Both branches show the banner; true shows the earpiece icon and text, false the speaker
	 * ones.
	 */
	public void showModeStyle(boolean isInCall) {
		if (true == isInCall) {
			if (false == llMode.isShown())
				llMode.setVisibility(View.VISIBLE);
			ivModeIcon.setBackgroundResource(R.drawable.presence_audio_online);
			tvModeName.setText("已切换为听筒播放模式");
		} else {
			if (false == llMode.isShown())
				llMode.setVisibility(View.VISIBLE);
			ivModeIcon.setBackgroundResource(R.drawable.stat_sys_vp_phone_call);
			tvModeName.setText("已切换为扬声器播放模式");
		}
	}

	public void onBackClick(View v) {
		this.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The earpiece's in-call mode is not left to the rest of the device.
		if (AppSetting.getInstance(this).isInCall()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_mode:
			// The stored flag, not the button image, decides the direction, and each tap flips it:
			// with in-call true the tap stores false and turns the speaker on.
			if (AppSetting.getInstance(VoiceMsgDetailActivity.this).isInCall()) {
				switchMode.setBackgroundResource(R.drawable.bt_vm_mode1);
				AppSetting.getInstance(VoiceMsgDetailActivity.this).setInCall(
						false);
				this.showModeStyle(false);
				this.setSpeakerphoneOn(true); // 扬声器模式
			} else {
				switchMode.setBackgroundResource(R.drawable.bt_vm_mode2);
				AppSetting.getInstance(VoiceMsgDetailActivity.this).setInCall(
						true);
				this.showModeStyle(true);
				this.setSpeakerphoneOn(false); // 听筒模式

			}
			break;
		case R.id.btmMode:
			// This button only hides the banner and leaves the audio route as it is.
			if (llMode.isShown()) {
				llMode.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

	}

	private AudioManager audioManager;
	private AudioManager mAudioManager;

	/**
	 * true plays through the speaker in normal mode with the default volume stream; false routes
	 * to the earpiece, binds the volume keys to the voice-call stream and enters MODE_IN_CALL,
	 * which onDestroy undoes.
	 */
	private void setSpeakerphoneOn(boolean on) {

		if (true == on) {
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			this.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		} else {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setRouting(AudioManager.MODE_NORMAL,
					AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
			this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}

	}

	class InitListAsyncTask extends AsyncTask<String, Void, Boolean> {
		private String mNumber;

		public InitListAsyncTask(String number) {
			mNumber = number;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The execute arguments are ignored; the number comes from the constructor and the
			// result is always true.
			if (mNumber != null)
				msglist = VoiceMailService.getInstance(
						VoiceMsgDetailActivity.this).getVoiceMailListByNumber(
						mNumber);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissed first so the loading dialog closes even when no list came back.
			dismissNetLoadingDialog();
			try {
				// A null list leaves the current adapter in place, which on first load means an
				// empty list.
				if (msglist != null) {
					adapter = new VmDetailAdapter(VoiceMsgDetailActivity.this,
							msglist);
					listview.setAdapter(adapter);
				}
			} catch (Exception e) {

			}

		}
	}

	private DialogInterface.OnClickListener onDialogPlayButtonClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mMediaPlayer.stop();
		}
	};

	private AdapterView.OnItemLongClickListener onMailItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> l, View v, int position,
				long id) {

			// Captured as final so the confirm button deletes the mail that was pressed even if
			// msglist is replaced before it is tapped.
			final VoiceMsgData data = msglist.get(position);
			DialogInterface.OnClickListener deleteVoicePosListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					new DelMailAsyncTask(data).execute("");
				}
			};

			// Deletion starts only from the positive button of this dialog.
			VoiceMsgDetailActivity.this.createAlertDialog(
					VoiceMsgDetailActivity.this, "提示信息", "是否删除此语音邮件?", "删除", "取消",
					deleteVoicePosListener, negListener).show();
			// The long press is consumed, so the list delivers no item click on release.
			return true;
		}
	};
	private AdapterView.OnItemClickListener onMailItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			VoiceMsgData data = msglist.get(position);
			// Marked read before notifyDataSetChanged so the row redraws with its new state.
			VoiceMailService.getInstance(VoiceMsgDetailActivity.this)
					.setReaded(data);
			adapter.notifyDataSetChanged();
			String url = data.voiceUrl;
			// The local path is derived from the URL, so a mail downloaded once is played from
			// disk on later taps.
			String filePath = Utils.getVoiceMailFilePathFromUrl(url);
			File file = new File(filePath);
			if (file.exists()) {
				playRing(VoiceMsgDetailActivity.this, filePath, "正在播放你的语音邮箱");
			} else {
				new DownloadRingAsyncTask(url, filePath).execute("");
			}
		}
	};

	class DownloadRingAsyncTask extends AsyncTask<String, Void, String> {
		String fileUrl;
		String filePath;

		DownloadRingAsyncTask(String url, String path) {
			this.fileUrl = url;
			this.filePath = path;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// A null path from the service skips playback in onPostExecute.
			String path = VoiceMailService.getInstance(
					VoiceMsgDetailActivity.this).downloadVoiceFile(fileUrl,
					filePath);
			return path;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissNetLoadingDialog();
			if (result != null) {
				playRing(VoiceMsgDetailActivity.this, result, "正在播放你的语音邮箱");
			}
		}
	}

	class DelMailAsyncTask extends AsyncTask<String, Void, Boolean> {
		VoiceMsgData data;

		DelMailAsyncTask(VoiceMsgData voiceMail) {
			this.data = voiceMail;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuc = false;
			// After the delete the whole list is fetched again by the contact's number instead of
			// removing the item locally.
			VoiceMailService.getInstance(VoiceMsgDetailActivity.this).delMsg(
					data);
			msglist = VoiceMailService.getInstance(VoiceMsgDetailActivity.this)
					.getVoiceMailListByNumber(
							VoiceMsgDetailActivity.this.contact.fromNumber);
			return isSuc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissNetLoadingDialog();
			try {
				// Turning null into an empty list lets the adapter be replaced, so deleting the
				// last mail clears the screen.
				if (msglist == null) {
					msglist = new ArrayList<VoiceMsgData>();
				}
				// A fresh adapter is built because msglist now refers to a different list object
				// than the old adapter holds.
				adapter = new VmDetailAdapter(VoiceMsgDetailActivity.this,
						msglist);
				listview.setAdapter(adapter);
			} catch (Exception e) {

			}
		}
	}
}
