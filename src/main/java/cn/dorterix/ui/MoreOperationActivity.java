/*
 * Menu screen that opens settings, black/white lists, the ring shop, missed calls and voice
 * messages, and shows unread-count badges for missed calls and voice mail. onCreate binds the
 * views, creates the two DAOs and registers this activity as the click listener for all six
 * entries. onResume reads both unread counts from the DAOs, so the badges refresh each time the
 * user comes back from a child screen.
 */
package cn.dorterix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.ui.blackwhite.BlackWhiteListActivity;

import mobi.lorvirio.tomato.restclient.dao.MissingCallDataDao;
import mobi.lorvirio.tomato.restclient.dao.VoiceMsgDataDao;

/**
 * 
 * 更多操作界面，可以进入设置、黑白名单、铃声等多个入口，包括未读来电和未读语音消息数目的显示
 * 
 */
public class MoreOperationActivity extends BaseActivity implements View.OnClickListener {
	//主要功能按钮：包括设置、黑白名单、铃声、抓捕电话、语音留言、我的场景
	private LinearLayout llAddressBook, llMissCall, llVoiceMsg, llRingMarket, llMyScene, llSetting;
	//未读的语音留言和抓捕电话
	private TextView tvVoiceMail, tvMissCall;
	//存放未读消息的界面
	private FrameLayout flVoiceMail,flMissCall;

	private MissingCallDataDao missingDao=null;
	private VoiceMsgDataDao voiceDao =null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_operation);
		registerViews();
		initListener();
	}
	
	/**
	 * 
	 * 对所有跳转的Item点击事件的处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llSetting:
			
			jumpByIntent(MoreOperationActivity.this, SettingActivity.class);
			break;


		case R.id.llRingMarket:
			Intent ringIntent = new Intent(MoreOperationActivity.this, ShopActivity.class);
			// The static sceneData is reset before the shop opens, so a scene chosen earlier is
			// not carried into it.
			ShopDetailActivity.sceneData = null;
			startActivity(ringIntent);
			break;
		case R.id.llAddressBook:
			jumpByIntent(MoreOperationActivity.this, BlackWhiteListActivity.class);
			break;
		case R.id.llMissCall:
			jumpByIntent(MoreOperationActivity.this, MissedCallActivity.class);
			break;
		case R.id.llVoiceMsg:
			jumpByIntent(MoreOperationActivity.this, VoiceMsgContactActivity.class);
			break;
		case R.id.llMyScene:
			// The my-scene entry finishes this screen instead of starting one, which returns to
			// the activity below it.
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * 对视图注册
	 */
	private void registerViews() {

		// The DAOs are created here because onResume, which always follows onCreate, queries them.
		missingDao = new MissingCallDataDao(this);
		voiceDao = new VoiceMsgDataDao(this);
		
		flVoiceMail = (FrameLayout) findViewById(R.id.flSetVmNumTip);
		flMissCall = (FrameLayout) findViewById(R.id.flMissCall);
		//未读和总数的文本框
		tvVoiceMail = (TextView) findViewById(R.id.tvSetVmNum);
		tvMissCall = (TextView) findViewById(R.id.tvSetMissCall);
		//获取主要功能按钮对象
		llMyScene = (LinearLayout) findViewById(R.id.llMyScene);
		llAddressBook = (LinearLayout) findViewById(R.id.llAddressBook);
		llMissCall = (LinearLayout) findViewById(R.id.llMissCall);
		llVoiceMsg = (LinearLayout) findViewById(R.id.llVoiceMsg);
		llRingMarket = (LinearLayout) findViewById(R.id.llRingMarket);
		llSetting = (LinearLayout) findViewById(R.id.llSetting);
		
	
	}

	@Override
	public void onResume() {
		super.onResume();
		 // Counts are read on each resume. A count of 0 or less hides the badge, and any other
		 // value is shown as text, so 3 becomes "3".
		 int missCount =missingDao.getAllNotRead();
		 int voiceCount =voiceDao.getNotReadMail();
		
		// 对未读漏接来电和语音留言进行初始化，要么隐藏要么显示数目
		if (missCount<=0) {
			flMissCall.setVisibility(View.GONE);
		} else {
			flMissCall.setVisibility(View.VISIBLE);
			tvMissCall.setText(missCount+"");
		}

		if (voiceCount<=0) {
			flVoiceMail.setVisibility(View.GONE);
		} else {
			flVoiceMail.setVisibility(View.VISIBLE);
			tvVoiceMail.setText(voiceCount+"");
		}

	}

	/**
	 * 对主要的Item点击事件init初始化标识
	 */
	private void initListener() {
		llMyScene.setOnClickListener(this);
		llAddressBook.setOnClickListener(this);
		llMissCall.setOnClickListener(this);
		llVoiceMsg.setOnClickListener(this);
		llRingMarket.setOnClickListener(this);
		llSetting.setOnClickListener(this);
		
	}

}
