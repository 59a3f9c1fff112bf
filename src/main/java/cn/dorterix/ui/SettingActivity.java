/*
 * Settings screen for one or two registered SIM numbers. On each resume it reads stored flags from
 * AppSetting to paint the toggle buttons and label colours, and every click goes through onClick
 * to a toggle handler. Server-side changes (clearing scenes, voice mail, extra voice-mail balance,
 * transfer-number setup) run in inner AsyncTasks: each shows a loading dialog, calls a service in
 * the background, then updates AppSetting and the views on the UI thread. Call-transfer changes
 * dial a code through Utils with a request code, and onActivityResult matches that code to store
 * the outcome, start a further dial or toggle the scene button. The PhoneStateListener is
 * registered only while such a dial is pending, and currNumber must be set before dialing because
 * onActivityResult reads it.
 */
package cn.dorterix.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.adapter.callback.DorteRixCallback;
import cn.dorterix.back.FloatingWindowService;
import cn.dorterix.back.UpdateService;
import cn.dorterix.service.ProductService;
import cn.dorterix.service.RegService;
import cn.dorterix.service.SceneService;
import cn.dorterix.task.GroupBuyTask;
import cn.dorterix.task.SyncContactTask;
import cn.dorterix.view.widget.MyTimeView;

import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.androidpo.UpdateData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.TransferSetting;
import mobi.lorvirio.tomato.restclient.context.SystemContext;
import mobi.lorvirio.tomato.restclient.dao.SceneDataDao;
import mobi.lorvirio.tomato.restclient.util.Utils;

/**
 * The primary card (sim1) and, when a second number is registered, the secondary card (sim2) share
 * one layout; fields ending in 2 belong to the secondary section.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private Button add_num_btn;
	private TextView tvPhoneNumber;
	private TextView tvSim;
	private LinearLayout llSimInfo;
	private TextView tvBalance;
	private Button btnSceneServiceSwitch;
	private Button btnUnconditionalTran;
	private Button btnVoiceMail;
	private Button btnSwitchLowBatterScene;
		
	// Sim2 Things
	private TextView tvPhoneNumber2;
	private TextView tvSim2;
	private LinearLayout llSim2Info;
	private TextView tvBalance2;
	private Button btnSceneServiceSwitch2;
	private Button btnUnconditionalTran2;
	private Button btnVoiceMail2;
	private Button btnSwitchLowBatterScene2;
		
	private TextView tvSecenService2;
	private TextView tvSetUncondionalTran2;
	private TextView tvoiceMail2;
	private TextView tvSwitchLowBatterScene2;
	private TextView tvRemain2;
	private TextView tvRefreshBlance2;
	private TextView tvRemainMail2; 
	private TextView tvGetMoreVoiceMail2;
	private LinearLayout llCheckBlances2;
	private LinearLayout llRecover2;
	private LinearLayout llSceneService2;
	private LinearLayout llUserGroup2;
	private LinearLayout llBinding2;
	private View divider2;
		
	private TextView tvSecenService;
	private TextView tvSetUncondionalTran;
	private TextView tvoiceMail;
	private TextView tvSwitchLowBatterScene;
	private TextView tvRefuseTimeLimit;
	private TextView tvAutoRefuse;
	private TextView tvWhetherSound;
	private TextView tvFloat;
	private TextView tvVibrate;
	private TextView tvRemain;
	private TextView tvRefreshBlance;
	private TextView tvRemainMail;
	private TextView tvGetMoreVoiceMail;
	private LinearLayout llCheckBlances;
	private LinearLayout llRecover;	
	private LinearLayout llSceneService;	
	private View divider;
	
	private Button btnAutoRefuse;
	private Button btnNotiSound;
	private Button btnNotiVibrate;
	private Button btnFloatIconSwitch;
	private LinearLayout llUpdate;
	private LinearLayout llHelp;
	private LinearLayout llAbout;
	private LinearLayout llFeedBack;
	private LinearLayout llStrategy;
	private LinearLayout llBinding;
	private MyTimeView myTimeView;
	/**
	 * Set true by createFloatView and cleared again when request code 10 comes back in
	 * onActivityResult.
	 */
	private boolean isWidowAdded;
	/**
	 * Fetched in createFloatView only to read the display width and height.
	 */
	private WindowManager wm;
	private AudioManager mAudioManager;
	/**
	 * Latest scene-service click count, read in cases 40 and 41 of onActivityResult; telecom
	 * numbers act when it divides by 2, others when it divides by 3.
	 */
	private int stateCount = 0 ;
	/**
	 * Used voice-mail balance for sim1 read in initStatus; at 10 or less the get-more link is
	 * shown and wired.
	 */
	private int remainMailCount= 0 ;
	private int remainMailCount2= 0 ;
	/**
	 * Number the pending dial targets; each transfer or scene click sets it before dialing,
	 * because onActivityResult builds its follow-up codes and carrier check from it.
	 */
	private String currNumber = null ;
	/**
	 * Obtained in onCreate and used only to register or unregister listener for call-state
	 * changes.
	 */
	private TelephonyManager manager;
	
	private LinearLayout llSyncContact;
	private TextView sync_progress;
	
	
	/**
	 * Order matters here: registerView must fill the view fields before initListener attaches this
	 * activity as click listener, and manager must exist before any dial or exit path calls listen
	 * on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		SystemContext.getInstance(this);
		registerView();
		initListener();
		Intent it = new Intent();
		// 创建一个空的Intent
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);    
		onMyEvent(SettingActivity.this, "350", "进入设置界面");
	}

	/**
	 * Runs after every return from another screen (registration, user info, dialer), so state
	 * changed elsewhere is repainted here rather than only in onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initStatus();
		AppSetting.getInstance(this).setJumpFlag(false) ;
		// With a second number registered the sim2 rows are shown and painted and the add button
		// hidden; otherwise the add button is the only sim2 entry and gets its click listener here
		// instead of in initListener.
		if(AppSetting.getInstance(SettingActivity.this).haveRegTwoNumber()){
			llBinding2.setVisibility(View.VISIBLE);
			llUserGroup2.setVisibility(View.VISIBLE) ;
			add_num_btn.setVisibility(View.GONE); 
			initStatus2() ;
		}else
		{
			llBinding2.setVisibility(View.GONE);
			llUserGroup2.setVisibility(View.GONE) ;
			add_num_btn.setVisibility(View.VISIBLE); 
			add_num_btn.setOnClickListener(this); 
		}
		
	}
	

	/**
	 * Click handler for the back control; finish also detaches the call listener.
	 */
	public void onBackClick(View view) {
		finish();
	}

	/**
	 * Single dispatcher for every view given this activity as listener in initListener,
	 * initStatus, initStatus2 and onResume; an id with no case does nothing.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case (R.id.add_num_btn):
			addNewNumber(); 
			break;
			
		case (R.id.llSimInfo):
			jumpByIntent(this,
					UserInfoActivity.class);
			break;
		case R.id.tvRefreshBlance:
			onMyEvent(SettingActivity.this, "260", "主卡刷新余额");
			// The balance query runs through GroupBuyTask; only success writes the returned text
			// into tvBalance, while a failure leaves the old value on screen.
			new GroupBuyTask(this).checkUserBlances(getNumber(), getToken(),"sim1",new DorteRixCallback(){
				@Override
				public void excuteSuccess(String content){
					tvBalance.setText(content);
				}

				@Override
				public void excuteFail(String content) {
				
				}
			});
			
			break;
		case R.id.llCheckBlances:
			jumpByIntent(this,
					ExpenseCalendarActivity.class);
			break;
		case R.id.llRecover:
			// Clearing runs only after the user confirms; the task is built with the sim1 number
			// and token at the moment of confirmation.
			DialogInterface.OnClickListener  factoryResetPosListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					new ClearAllSceneStatuTask(SettingActivity.this.getNumber(),SettingActivity.this.getToken(),"sim1").execute("");					

				}
			};
			createAlertDialog(this, "提示信息", R.string.factory_reset,
					"确定", "取消", factoryResetPosListener, negListener).show();
			break;
		case R.id.btnSceneServiceSwitch:
			sim1SceneServiceSwitch();
			break;
		case R.id.btnUnconditionalTran:
			setSim1AllTrans();
			break;
		case R.id.btnSwitchLowBatterScene:
			switchLowBattery(false);
			break;
		case R.id.btnVoiceMail:
			sim1VoiceMailSwitch();
			break;
		case R.id.tvGetMoreVoiceMail:
			sim1GetMoreMail();
			break;
			
		case R.id.llSim2Info:
			// Opens the same user-info screen as sim1, with the num_two extra marking the
			// secondary card.
			Intent intent = new Intent(this,UserInfoActivity.class);
			intent.putExtra("num_two", true) ;
			startActivity(intent);
			
			break;	
		case R.id.tvRefreshBlance2:
			onMyEvent(SettingActivity.this, "2602", "副卡刷新余额");
			new GroupBuyTask(this).checkUserBlances(getNumber2(), getToken2(),"sim2",new DorteRixCallback(){
				@Override
				public void excuteSuccess(String content){
					tvBalance2.setText(content);
				}

				@Override
				public void excuteFail(String content) {
				
				}
			});
			
			break;
		case R.id.llCheckBlances2:
			// The num_two extra makes the expense calendar open for the secondary card.
			Intent toCheckBla = new Intent(this,ExpenseCalendarActivity.class);
			toCheckBla.putExtra("num_two", true) ;
			startActivity(toCheckBla);
			break;
		case R.id.llRecover2:
			
			DialogInterface.OnClickListener  factoryResetPosListener2 = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				new ClearAllSceneStatuTask(SettingActivity.this.getNumber2(),SettingActivity.this.getToken2(),"sim2").execute("");					
				}
			};
			createAlertDialog(this, "提示信息", R.string.factory_reset,
					"确定", "取消", factoryResetPosListener2, negListener).show();
			break;
		case R.id.btnSceneServiceSwitch2:			
			// currNumber is set first because onActivityResult builds its follow-up codes and
			// carrier check from it.
			currNumber = getNumber2() ;
			setSim2SceneService(getNumber2());
			break;
		case R.id.btnUnconditionalTran2:
			currNumber = getNumber2() ;
			setSim2AllTrans();
			break;
		case R.id.btnSwitchLowBatterScene2:
			switchLowBattery(true);
			break;
		case R.id.btnVoiceMail2:
			sim2VoiceMailSwitch();
			break;
		case R.id.tvGetMoreVoiceMail2:
			sim2GetMoreMail();
			break;
			
		case R.id.btnAutoRefuse :
			autoRefuse() ;
			break;
		case R.id.btnNotiSound:
			setNotiSound();
			break;
			
		case R.id.btnNotiVibrate:
			setNotiVibrate();
			break;
		case R.id.btnFloatIconSwitch:
			setFloatIconSwitch();
			break;
			
		case R.id.llUpdate:
			checkVersion();
			break;	
			
		case R.id.llHelp:
			jumpByIntent(SettingActivity.this, HelpActivitySetting.class);
			break;
		case R.id.llAbout:
			jumpByIntent(SettingActivity.this, AboutActivity.class);
			break;
		case R.id.llFeedBack:
			jumpByIntent(SettingActivity.this, FeedBackActivity.class);
			break;	
			
		case R.id.llStrategy:
			jumpByIntent(SettingActivity.this, StrategyActivity.class);
			break;
			
		case R.id.llSyncContact:
			// Both branches show the same message; only the confirm listener differs,
			// posSync2Listening passing true as the last syncContact argument.
			if (isHaveRegisterTwoNumber()) {
				createAlertDialog(this, "提示信息", "同步通讯录之后，通过邮箱、微信等其他推送渠道推送的漏话短信，会带有好友的姓名，帮助您更好地了解来电好友是谁。", "确定", "取消", posSync2Listening, null).show();
			}else{
				createAlertDialog(this, "提示信息", "同步通讯录之后，通过邮箱、微信等其他推送渠道推送的漏话短信，会带有好友的姓名，帮助您更好地了解来电好友是谁。", "确定", "取消", posSyncListening, null).show();
			}
			break;
		case R.id.llBinding:
			repetBindSim1Card();
			break;
		case R.id.llBinding2:
			repetBindSim2Card();
			break;
		}
	}
	
	/**
	 * Clears every scene status for one number on the server, then mirrors that locally by
	 * disabling the number's enabled SceneData rows and broadcasting SCENE_DATA_INTERVAL.
	 */
	class ClearAllSceneStatuTask extends AsyncTask<String, Void, Boolean> {

		private String token;
		private String phoneNumber;
		private String phoneType;
		
		public ClearAllSceneStatuTask(String phoneNumber, String token,
				String phoneType) {
			super();
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			showNetLoadingProgressDialog("正在清空所有情景状态");	
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			// Runs on the background thread; the boolean from RegService is the task's only
			// result.
			boolean resp = RegService.getInstance(SettingActivity.this)
					.clearAllSceneStatus(phoneNumber,token,phoneType);			 
			return resp ;
	
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			hideNetLoadingProgressDialog();
			// checkToken runs for the card before the result is examined, on success and failure
			// alike.
			checkToken(phoneType);
			if(result)
			{
				
				SceneDataDao sdd = new SceneDataDao(SettingActivity.this);
				// Only rows still enabled are fetched, so a number with none skips the loop; each
				// row is written back one at a time with isEnabled false.
				List<SceneData> list = sdd.getEnabledSceneData(phoneNumber);
				if(list !=null && list.size()>0){
					for (int i = 0; i < list.size(); i++) {
						SceneData sd = list.get(i);
						sd.isEnabled=false;
						sdd.updateScenItem(sd);
					}
				}
				
				showCusToast("清空成功");
				Intent intent = new Intent(
						"SCENE_DATA_INTERVAL");
				// Sent only on success and after the local rows are updated, so receivers that
				// reload see the cleared state.
				sendBroadcast(intent);

			}else{
				showCusToast("清空失败");
			} 
		} 
		
		
	}

	
	/**
	 * Stops call-state callbacks and drops stopCallHandler so the listener no longer posts
	 * stopCall; onDestroy repeats both steps for exits that do not pass through finish.
	 */
	@Override
	public void finish() {
		manager.listen(listener, PhoneStateListener.LISTEN_NONE);
		stopCallHandler = null ;
		super.finish();
	}

	@Override
	public void onDestroy() {
		manager.listen(listener, PhoneStateListener.LISTEN_NONE);
		stopCallHandler = null ;
		super.onDestroy();
	}
	
	/**
	 * Looks up every view by id; it must run after setContentView and before initListener or any
	 * status method, all of which dereference these fields.
	 */
	private void registerView() {

		add_num_btn = (Button) findViewById(R.id.add_num_btn);
		tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
		tvSim = (TextView) findViewById(R.id.tvSim);
		llSimInfo = (LinearLayout) findViewById(R.id.llSimInfo);
		tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
		tvBalance = (TextView) findViewById(R.id.tvBalance);
		
		tvRefreshBlance = (TextView) findViewById(R.id.tvRefreshBlance);
		tvRemainMail = (TextView) findViewById(R.id.tvRemainMail);
		tvGetMoreVoiceMail = (TextView) findViewById(R.id.tvGetMoreVoiceMail);
		llCheckBlances = (LinearLayout) findViewById(R.id.llCheckBlances);
		llRecover = (LinearLayout)findViewById(R.id.llRecover);
		llSceneService = (LinearLayout)findViewById(R.id.llSceneService);
		divider = findViewById(R.id.sceneSerDivider);
		tvSwitchLowBatterScene = (TextView)findViewById(R.id.tvSwitchLowBatterScene);
		btnSwitchLowBatterScene = (Button) findViewById(R.id.btnSwitchLowBatterScene);
		btnSceneServiceSwitch = (Button) findViewById(R.id.btnSceneServiceSwitch);
		btnUnconditionalTran = (Button) findViewById(R.id.btnUnconditionalTran);
		btnVoiceMail = (Button) findViewById(R.id.btnVoiceMail);
		tvSecenService = (TextView) findViewById(R.id.tvSecenService);
		tvSetUncondionalTran = (TextView) findViewById(R.id.tvSetUncondionalTran);
		tvoiceMail = (TextView) findViewById(R.id.tvoiceMail);
		tvRemain = (TextView) findViewById(R.id.tvRemain);
		llUserGroup2 = (LinearLayout) findViewById(R.id.lluserGroup2) ;
		
		myTimeView = (MyTimeView) findViewById(R.id.myTimeView);	
		tvRefuseTimeLimit = (TextView) findViewById(R.id.tvRefuseTimeLimit);	
		btnAutoRefuse = (Button) findViewById(R.id.btnAutoRefuse);
		tvAutoRefuse = (TextView) findViewById(R.id.tvAutoRefuse);
		btnNotiSound = (Button) findViewById(R.id.btnNotiSound);
		btnNotiVibrate = (Button) findViewById(R.id.btnNotiVibrate);
		tvWhetherSound = (TextView) findViewById(R.id.tvWhetherSound);
		tvVibrate = (TextView) findViewById(R.id.tvVibrate);
		llBinding = (LinearLayout) findViewById(R.id.llBinding);
		llBinding2 = (LinearLayout) findViewById(R.id.llBinding2);
		
		llUpdate = (LinearLayout)findViewById(R.id.llUpdate);
		llHelp = (LinearLayout)findViewById(R.id.llHelp);
		llAbout = (LinearLayout)findViewById(R.id.llAbout);
		llFeedBack= (LinearLayout)findViewById(R.id.llFeedBack);	
		btnFloatIconSwitch = (Button) findViewById(R.id.btnFloatIconSwitch);
		tvFloat = (TextView) findViewById(R.id.tvFloat);
		llStrategy = (LinearLayout) findViewById(R.id.llStrategy);
		llSyncContact = (LinearLayout) findViewById(R.id.llSyncContact);
		sync_progress = (TextView) findViewById(R.id.sync_progress);
		
		
		
		//Sim2
		tvPhoneNumber2= (TextView) findViewById(R.id.tvPhoneNumber2);
		tvSim2= (TextView) findViewById(R.id.tvSim2);
		llSim2Info= (LinearLayout) findViewById(R.id.llSim2Info);
		tvBalance2= (TextView) findViewById(R.id.tvBalance2);
		tvRefreshBlance2= (TextView) findViewById(R.id.tvRefreshBlance2);
		
		tvRemainMail2 = (TextView) findViewById(R.id.tvRemainMail2);
		llCheckBlances2= (LinearLayout) findViewById(R.id.llCheckBlances2);
		llRecover2= (LinearLayout) findViewById(R.id.llRecover2);
		
		llSceneService2= (LinearLayout) findViewById(R.id.llSceneService2);
		divider2= findViewById(R.id.sceneSerDivider2);
		tvSwitchLowBatterScene2= (TextView) findViewById(R.id.tvSwitchLowBatterScene2);
		
		btnSwitchLowBatterScene2= (Button) findViewById(R.id.btnSwitchLowBatterScene2);
		
		tvGetMoreVoiceMail2= (TextView) findViewById(R.id.tvGetMoreVoiceMail2);
		btnSceneServiceSwitch2= (Button) findViewById(R.id.btnSceneServiceSwitch2);
		
		btnUnconditionalTran2= (Button) findViewById(R.id.btnUnconditionalTran2);
		btnVoiceMail2= (Button) findViewById(R.id.btnVoiceMail2);
		tvSecenService2= (TextView) findViewById(R.id.tvSecenService2);
		
		tvSetUncondionalTran2= (TextView) findViewById(R.id.tvSetUncondionalTran2);
		tvoiceMail2= (TextView) findViewById(R.id.tvoiceMail2);
			
		tvRemain2= (TextView) findViewById(R.id.tvRemain2);
	}
	/**
	 * HOME and BACK both detach the listener and null stopCallHandler before the default key
	 * handling; stopCallHandler is never reassigned, so later off-hook events post nothing for the
	 * rest of this activity's life.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			 //按下HOME键
			 manager.listen(listener, PhoneStateListener.LISTEN_NONE);
			 stopCallHandler = null ;
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			//按下返回键 
			 manager.listen(listener, PhoneStateListener.LISTEN_NONE);
			 stopCallHandler = null ;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Attaches this activity to the rows that are always present; the get-more links and
	 * add_num_btn are attached conditionally in initStatus, initStatus2 and onResume instead.
	 */
	private void initListener() {

		llSimInfo.setOnClickListener(this);
		llCheckBlances.setOnClickListener(this);
		llRecover.setOnClickListener(this);
		tvRefreshBlance.setOnClickListener(this);
		btnSceneServiceSwitch.setOnClickListener(this);
		btnUnconditionalTran.setOnClickListener(this);
		btnVoiceMail.setOnClickListener(this);
		btnSwitchLowBatterScene.setOnClickListener(this);
		btnAutoRefuse.setOnClickListener(this); 
		btnNotiSound.setOnClickListener(this); 
		btnNotiVibrate.setOnClickListener(this); 
		btnFloatIconSwitch.setOnClickListener(this);
		llFeedBack.setOnClickListener(this);
		llHelp.setOnClickListener(this);
		llAbout.setOnClickListener(this);
		llUpdate.setOnClickListener(this);
		llBinding.setOnClickListener(this);
		llBinding2.setOnClickListener(this);
		llStrategy.setOnClickListener(this);
		llSyncContact.setOnClickListener(this);
		
		
		//Sim2
		llSim2Info.setOnClickListener(this);
		tvRefreshBlance2.setOnClickListener(this);
		llCheckBlances2.setOnClickListener(this);
		llRecover2.setOnClickListener(this);
		btnSceneServiceSwitch2.setOnClickListener(this);
		btnVoiceMail2.setOnClickListener(this);
		btnUnconditionalTran2.setOnClickListener(this);
		btnSwitchLowBatterScene2.setOnClickListener(this);
	}

	/**
	 * Repaints the sim1 section and the shared toggles from AppSetting and caches isSceneEnable,
	 * which setSim1AllTrans and autoRefuse consult until the next resume.
	 */
	private void initStatus() {
		tvSim.setText("主卡");
		tvPhoneNumber.setText(AppSetting.getInstance(this).getPhoneNumber());
		
		isSceneEnable = SceneService.getInstance(this).isAnySceneEnable(AppSetting.getInstance(this).getPhoneNumber()) ;
		tvBalance.setText(AppSetting.getInstance(this).getUserBalance());
		if(AppSetting.getInstance(this).isSceneOpen())
		{
			btnSceneServiceSwitch.setBackgroundResource((R.drawable.tab_btn_enable));
		}else{
			btnSceneServiceSwitch.setBackgroundResource((R.drawable.tab_btn_disable));
		}
		
		updateBtnTrans();
		
		
	
		remainMailCount = AppSetting.getInstance(this).getVmBalanceUsed() ;
		String remainMainString = remainMailCount +"("+AppSetting.getInstance(this).getVmTotalBalance()+")" ;
		// Example: used 8 and total 30 give the text 8(30); at 8 the get-more link is shown and
		// wired, at 11 it is hidden.
		if(remainMailCount<=10)
		{
			tvRemainMail.setText(remainMainString) ;
			tvGetMoreVoiceMail.setVisibility(View.VISIBLE) ;
			tvGetMoreVoiceMail.setOnClickListener(this);
		}else 
		{
			tvRemainMail.setText(remainMainString);
			// isShown is true only when the view and all its ancestors are visible, so the link is
			// hidden only if it is currently displayed.
			if(tvGetMoreVoiceMail.isShown())
			{
				tvGetMoreVoiceMail.setVisibility(View.GONE) ;
			}
		}

		// 语音信箱
		if(AppSetting.getInstance(this).isVoiceBoxEnable()){
			btnVoiceMail.setBackgroundResource((R.drawable.tab_btn_enable));
		}else
		{
			btnVoiceMail.setBackgroundResource((R.drawable.tab_btn_disable));
		}	
		
		// 自动拒绝 
		if(AppSetting.getInstance(this).isAutoRefuse())
		{
			btnAutoRefuse.setBackgroundResource((R.drawable.tab_btn_enable));
		}else
		{
			btnAutoRefuse.setBackgroundResource((R.drawable.tab_btn_disable));
		}
		// updateBtnNotiSound and updateBtnNotiVibrate also push the stored choice into the system
		// AudioManager, so every resume of this screen reapplies the ringer and vibrate settings.
		updateBtnNotiSound() ;
		updateLowBattery() ;
		updateBtnNotiVibrate() ;
		updateRemainMail() ;
		
		if(AppSetting.getInstance(this).isIconFloating())
		{
			btnFloatIconSwitch.setBackgroundResource((R.drawable.tab_btn_enable));
		}else
		{
			btnFloatIconSwitch.setBackgroundResource((R.drawable.tab_btn_disable));
		}
		
		tvSecenService.setTextColor(Utils.getTextColor(AppSetting
				.getInstance(this).isSceneOpen()));
		tvoiceMail.setTextColor(Utils.getTextColor(AppSetting.getInstance(this)
				.isVoiceBoxEnable()));
		tvAutoRefuse.setTextColor(Utils.getTextColor(AppSetting.getInstance(this)
				.isAutoRefuse()));
		tvFloat.setTextColor(Utils.getTextColor(AppSetting.getInstance(this)
				.isIconFloating()));
	
		tvRefuseTimeLimit.setTextColor(Utils.getTextColor(AppSetting.getInstance(this)
				.isAutoRefuse())); 
		
		//设置情景服务
		if(AppSetting.getInstance(this).isNeedOpenCallForward())
		{
			// The scene-service row and its divider are shown or hidden together, following the
			// call-forward flag in AppSetting.
			llSceneService.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		}else{
			llSceneService.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
		
	
		
	}
	/**
	 * True when SceneService reports any enabled scene for the primary number; refreshed on every
	 * initStatus.
	 */
	private boolean isSceneEnable = false ;
	/**
	 * Same check for the secondary number, refreshed only in initStatus2, so it stays false until
	 * a second number is shown.
	 */
	private boolean isSceneEnable2 ;
	/**
	 * Sim2 counterpart of initStatus, called from onResume only when two numbers are registered;
	 * it sets the remaining-mail colours inline, the same way updateRemainMail2 does.
	 */
	private void initStatus2() {
		isSceneEnable2 = SceneService.getInstance(this).isAnySceneEnable(AppSetting.getInstance(this).getPhoneNumber2()) ;
		tvSim2.setText("副卡");
		tvPhoneNumber2.setText(getNumber2());
		tvBalance2.setText(AppSetting.getInstance(this).getUserBalance2());
		if(AppSetting.getInstance(this).isSceneOpen2())
		{
			btnSceneServiceSwitch2.setBackgroundResource((R.drawable.tab_btn_enable));
		}else{
			btnSceneServiceSwitch2.setBackgroundResource((R.drawable.tab_btn_disable));
		}
		
		updateBtnTrans2();
		if(AppSetting.getInstance(this).isVoiceBoxEnable2()){
			btnVoiceMail2.setBackgroundResource((R.drawable.tab_btn_enable));
		}else
		{
			btnVoiceMail2.setBackgroundResource((R.drawable.tab_btn_disable));
		}
		
		remainMailCount2 = AppSetting.getInstance(this).getVmBalanceUsed2() ;
		String remainMainString2 = remainMailCount2 +"("+AppSetting.getInstance(this).getVmTotalBalance2()+")" ;
		if(remainMailCount2<=10)
		{
			tvRemainMail2.setText(remainMainString2) ;
			tvGetMoreVoiceMail2.setVisibility(View.VISIBLE) ;
			tvGetMoreVoiceMail2.setOnClickListener(this);
		}else 
		{
			tvRemainMail2.setText(remainMainString2);
			if(tvGetMoreVoiceMail2.isShown())
			{
				tvGetMoreVoiceMail2.setVisibility(View.GONE) ;
			}
		}
		tvSecenService2.setTextColor(Utils.getTextColor(AppSetting
				.getInstance(this).isSceneOpen2()));
		tvoiceMail2.setTextColor(Utils.getTextColor(AppSetting.getInstance(this)
				.isVoiceBoxEnable2()));
		
		if (AppSetting.getInstance(this).isVoiceBoxEnable2()) {
			tvRemainMail2.setTextColor(Color.parseColor("#FF1D8FFF"));
			tvRemain2.setTextColor(Color.parseColor("#FF1D8FFF"));
		} else {
			tvRemainMail2.setTextColor(Color.parseColor("#FF999999"));
			tvRemain2.setTextColor(Color.parseColor("#FF999999"));
		}
		
		//设置情景服务
		if(AppSetting.getInstance(this).isNeedOpenCallForward2())
		{
			llSceneService2.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
		}else{
			llSceneService2.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
		}
		
		updateLowBattery2() ;
	}

	/**
	 * An enabled flag paints the label in the accent colour and the button enabled; otherwise grey
	 * and disabled. The low-battery confirm listeners call this after storing the new flag.
	 */
	public void updateLowBattery()
	{
		if (AppSetting.getInstance(this).isLowBatteryFlag())
			{
				tvSwitchLowBatterScene.setTextColor(Color.parseColor("#FF1D8FFF"));
				btnSwitchLowBatterScene.setBackgroundResource((R.drawable.tab_btn_enable));
			}else
			{
				tvSwitchLowBatterScene.setTextColor(Color.parseColor("#FF999999"));
				btnSwitchLowBatterScene.setBackgroundResource((R.drawable.tab_btn_disable));
			}
	}
	public void updateLowBattery2()
	{
		if(AppSetting.getInstance(this).isLowBatteryFlag2())
		{
			tvSwitchLowBatterScene2.setTextColor(Color.parseColor("#FF1D8FFF"));
			btnSwitchLowBatterScene2.setBackgroundResource((R.drawable.tab_btn_enable));
		}else
		{
			tvSwitchLowBatterScene2.setTextColor(Color.parseColor("#FF999999"));
			btnSwitchLowBatterScene2.setBackgroundResource((R.drawable.tab_btn_disable));
		}
	}
	/**
	 * Colours follow the voice-mail flag, not the balance; SwitchVoiceMailTask calls this after
	 * flipping that flag.
	 */
	public void updateRemainMail2()
	{
		
		if (AppSetting.getInstance(this).isVoiceBoxEnable2()) {
			tvRemainMail2.setTextColor(Color.parseColor("#FF1D8FFF"));
			tvRemain2.setTextColor(Color.parseColor("#FF1D8FFF"));
		} else {
			tvRemainMail2.setTextColor(Color.parseColor("#FF999999"));
			tvRemain2.setTextColor(Color.parseColor("#FF999999"));
		}
	}
	public void updateRemainMail()
	{
		
		if (AppSetting.getInstance(this).isVoiceBoxEnable()) {
			tvRemainMail.setTextColor(Color.parseColor("#FF1D8FFF"));
			tvRemain.setTextColor(Color.parseColor("#FF1D8FFF"));
		} else {
			tvRemainMail.setTextColor(Color.parseColor("#FF999999"));
			tvRemain.setTextColor(Color.parseColor("#FF999999"));
		}
		
		
	}
	/**
	 * Paints the sim1 unconditional-transfer row from the stored flag; callers store the flag
	 * first, so the row shows the intended state before the dial returns.
	 */
	private void updateBtnTrans() {
		boolean isSet = AppSetting.getInstance(this).isTransferCalled();
		tvSetUncondionalTran.setTextColor(
				Utils.getTextColor(isSet)); 
		if(isSet)
		{
			btnUnconditionalTran.setBackgroundResource((R.drawable.tab_btn_enable));
		}else
		{
			btnUnconditionalTran.setBackgroundResource((R.drawable.tab_btn_disable));
		}
	}
	
	/**
	 * Sim2 counterpart, painting from the second card's transfer flag.
	 */
	private void updateBtnTrans2() {
		boolean isSet = AppSetting.getInstance(this).isTransferCalled2();
		tvSetUncondionalTran2.setTextColor(
				Utils.getTextColor(isSet)); 
		if(isSet)
		{
			btnUnconditionalTran2.setBackgroundResource((R.drawable.tab_btn_enable));
		}else
		{
			btnUnconditionalTran2.setBackgroundResource((R.drawable.tab_btn_disable));
		}
	}

	/**
	 * Gets the AudioManager lazily, then paints the toggle and sets the ringer mode: a stored true
	 * gives RINGER_MODE_NORMAL, false gives RINGER_MODE_SILENT.
	 */
	private void updateBtnNotiSound() {
		if(mAudioManager==null)
		{
			mAudioManager  = (AudioManager)getSystemService(Context.AUDIO_SERVICE); //获取系统音频管理器
		}
		boolean snd = AppSetting.getInstance(this).getNotiSound()  ;
		tvWhetherSound.setTextColor(
				Utils.getTextColor(snd)); 
		if(snd)
		{
			btnNotiSound.setBackgroundResource((R.drawable.tab_btn_enable));
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}else
		{
			btnNotiSound.setBackgroundResource((R.drawable.tab_btn_disable));
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
	}
	/**
	 * Same pattern for vibration: the stored flag switches the ringer vibrate setting on or off.
	 */
	private void updateBtnNotiVibrate() {
		if(mAudioManager==null)
		{
			mAudioManager  = (AudioManager)getSystemService(Context.AUDIO_SERVICE); //获取系统音频管理器
		}
		boolean snd = AppSetting.getInstance(this).getNotiVibrate()  ;
		
		tvVibrate.setTextColor(
				Utils.getTextColor(snd)); 
		if(snd)
		{
			btnNotiVibrate.setBackgroundResource((R.drawable.tab_btn_enable));
			
			/*VIBRATE_SETTING_OFF 0 VIBRATE_SETTING_ON 1 VIBRATE_SETTING_ONLY_SILENT 2
			VIBRATE_TYPE_NOTIFICATION 1 VIBRATE_TYPE_RINGER 0 */
			mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,AudioManager.VIBRATE_SETTING_ON) ;
			
		}else
		{
			btnNotiVibrate.setBackgroundResource((R.drawable.tab_btn_disable));
			mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,AudioManager.VIBRATE_SETTING_OFF) ;
		}
	}
	
	/**
	 * Inverts the stored flag first, then updateBtnNotiSound reads it back, so the view and the
	 * ringer follow the new value.
	 */
	public void setNotiSound()
	{
		boolean snd = AppSetting.getInstance(this).getNotiSound() ;
		AppSetting.getInstance(this).setNotiSound(!snd); 
		updateBtnNotiSound();
	}
	/**
	 * Same invert-then-repaint order for vibration.
	 */
	public void setNotiVibrate()
	{
		boolean vib = AppSetting.getInstance(this).getNotiVibrate() ;
		AppSetting.getInstance(this).setNotiVibrate(!vib); 
		updateBtnNotiVibrate();
	}
	/**
	 * Shows a confirmation whose text depends on the current flag; nothing is stored until the
	 * user confirms, when the matching posSwitch listener writes the opposite value.
	 */
	public void switchLowBattery(boolean isNumberTwo)
	{
		if(isNumberTwo){
		if(AppSetting.getInstance(this).isLowBatteryFlag2())
		{
			createAlertDialog(this, "提示信息", "关闭自动切换后你的手机在电量低于5%是不会自动切换成手机没电的情景，请确定是否关闭",
					"确定", "取消", posSwitchCloseLowBattery2, null).show();
		}else
		{
			createAlertDialog(this, "提示信息", "开启自动切换后你的手机在电量低于5%是会自动切换成手机没电的情景，请确定是否开启",
					"确定", "取消", posSwitchOpenLowBattery2, null).show();
		}
		}else{
			if (AppSetting.getInstance(this).isLowBatteryFlag()) {
				createAlertDialog(this, "提示信息",
						"关闭自动切换后你的手机在电量低于5%是不会自动切换成手机没电的情景，请确定是否关闭", "确定", "取消",posSwitchCloseLowBattery,
						null).show();
			} else {
				createAlertDialog(this, "提示信息",
						"开启自动切换后你的手机在电量低于5%是会自动切换成手机没电的情景，请确定是否开启", "确定", "取消",posSwitchOpenLowBattery,
						null).show();
			}
		}
	}
	/**
	 * 设置 or 取消 无条件转移
	 */
	private void setAllCallTrans(String number, boolean isTrans) {
		// Registers the call-state listener first so the off-hook stop can fire, and queues
		// message 1 on mHandler 200 ms ahead. The enable code comes from TransferSetting set up
		// for this number, with separate codes for telecom and other carriers; the last sendCall
		// argument, 5 on enable and 6 on disable, matches the onActivityResult cases that call
		// finishSetTransCall.
		manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		TransferSetting ts = new TransferSetting(this);
		ts.init(number);			
		boolean isTelecom = Utils.isTelecomByNumber(number);
		if (isTelecom) {
			mHandler.sendEmptyMessageDelayed(1, 200); 
			if (isTrans) {
				Utils.sendCall(this, number, ts.getT_ANY_ON(), 5);// 添加回调  5
			} else {
				Utils.sendCall(this, number, "*720", 6);// 添加回调 6
			}
		} else {
			mHandler.sendEmptyMessageDelayed(1, 200);
			if (isTrans) {
				Utils.sendCall(this, number, ts.getM_U_ANY_ON(), 5);// 添加回调 5
			} else {
				Utils.sendCall(this, number, "%23%2321%23", 6);// 添加回调 6
			}
		}
		
		
	}
	
	/**
	 * Same codes and request codes as setAllCallTrans but goes through Utils.sendDial;
	 * setSim1AllTrans uses it to disable transfer when two numbers are registered.
	 */
	private void setAllCallTransWithDial(String number, boolean isTrans) {
		manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		TransferSetting ts = new TransferSetting(this);
		ts.init(number);			
		boolean isTelecom = Utils.isTelecomByNumber(number);
		if (isTelecom) {
			mHandler.sendEmptyMessageDelayed(1, 200); 
			if (isTrans) {
				Utils.sendDial(this, number, ts.getT_ANY_ON(), 5);// 添加回调  5
			} else {
				Utils.sendDial(this, number, "*720", 6);// 添加回调 6
			}
		} else {
			mHandler.sendEmptyMessageDelayed(1, 200);
			if (isTrans) {
				Utils.sendDial(this, number, ts.getM_U_ANY_ON(), 5);// 添加回调 5
			} else {
				Utils.sendDial(this, number, "%23%2321%23", 6);// 添加回调 6
			}
		}
		
		
	}
	/**
	 * Secondary-card variant using sendDial with request codes 35 and 36, which onActivityResult
	 * routes to finishSetTransCall2 and so to the sim2 flag and transState 3.
	 */
	private void setAllCallTrans2(String number, boolean isTrans) {
		
		
		manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		TransferSetting ts = new TransferSetting(this);
		ts.init(number);			
		boolean isTelecom = Utils.isTelecomByNumber(number);
		if (isTelecom) {
			mHandler.sendEmptyMessageDelayed(1, 200); 
			if (isTrans) {
				Utils.sendDial(this, number, ts.getT_ANY_ON(), 35);// 添加回调  35
			} else {
				Utils.sendDial(this, number, "*720", 36);// 添加回调 36
			}
		} else {
			mHandler.sendEmptyMessageDelayed(1, 200);
			if (isTrans) {
				Utils.sendDial(this, number, ts.getM_U_ANY_ON(), 35);// 添加回调  35
			} else {
				Utils.sendDial(this, number, "%23%2321%23", 36);// 添加回调 36
			}
		}
		
	}
	
	/**
	 * Primary-card variant used when two numbers are registered; request codes 45 and 46 lead to
	 * finishSetTransCall just as 5 and 6 do.
	 */
	private void setAllCallTrans3(String number, boolean isTrans) {
		manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		TransferSetting ts = new TransferSetting(this);
		ts.init(number);			
		boolean isTelecom = Utils.isTelecomByNumber(number);
		if (isTelecom) {
			mHandler.sendEmptyMessageDelayed(1, 200); 
			if (isTrans) {
				Utils.sendDial(this, number, ts.getT_ANY_ON(), 45);// 添加回调  45
			} else {
				Utils.sendDial(this, number, "*720", 46);// 添加回调 46
			}
		} else {
			mHandler.sendEmptyMessageDelayed(1, 200);
			if (isTrans) {
				Utils.sendDial(this, number, ts.getM_U_ANY_ON(), 45);// 添加回调 45
			} else {
				Utils.sendDial(this, number, "%23%2321%23", 46);// 添加回调 46
			}
		}
		
		
	}

		/**
		 * The target state is the inverse of the stored flag. Enabling needs an enabled scene:
		 * without one, a notice with only a cancel button appears; with one, the confirm dialog
		 * starts InitAndCallNumberForwardTask. Disabling stores false and repaints before dialing,
		 * using sendDial when two numbers are registered and sendCall otherwise.
		 */
		public void setSim1AllTrans(){
			// Set before any dial because onActivityResult reads currNumber.
			currNumber = getNumber();
			
			boolean allTrans = false;
			boolean isSet = AppSetting.getInstance(this).isTransferCalled();
			if(isSet) 
				allTrans = false;
			else
				allTrans = true;
			if(isHaveRegisterTwoNumber()){ //是否是注册两个号码且是双待双卡
		    	if (allTrans) {
		    		if (!isSceneEnable) {
						createAlertDialog(this, "提示信息", R.string.transfer_fail_open_promote, null, "取消", null, negListener).show();
					}else{
						createAlertDialog(this, "提示消息", R.string.transfer_tips, "确定", "取消", sim1SetAllTramsPosListener , negListener).show();
					}
				} else {
				  AppSetting.getInstance(this).setAllTransferCalled(allTrans);
				  updateBtnTrans();
				  setAllCallTransWithDial(getNumber(), false);
				}
		    }else{
		    	if (allTrans) {
					if (!isSceneEnable) {
						createAlertDialog(this, "提示信息", R.string.transfer_fail_open_promote, null, "取消", null, negListener).show();
					}else{
						createAlertDialog(this, "提示消息", R.string.transfer_tips, "确定", "取消", sim1SetAllTramsPosListener , negListener).show();
					}
				} else {
				 
				  AppSetting.getInstance(this).setAllTransferCalled(allTrans);
				  updateBtnTrans();
				  setAllCallTrans(getNumber(), false);
				}  
		    }
		}


		
	/**
	 * Sim2 counterpart; it checks isSceneEnable2 and always dials through setAllCallTrans2, so
	 * results arrive as 35 or 36.
	 */
	public void setSim2AllTrans()
	{
		currNumber = getNumber2() ;
		boolean allTrans = false;
		boolean isSet = AppSetting.getInstance(this).isTransferCalled2();
		if(isSet) 
			allTrans = false;
		else
			allTrans = true;
		if (allTrans) {
			if (!isSceneEnable2) {
				createAlertDialog(this, "提示信息", R.string.transfer_fail_open_promote, null, "取消", null, negListener).show();
				
			}else{
				createAlertDialog(this, "提示消息", R.string.transfer_tips, "确定", "取消", sim2SetAllTramsPosListener , negListener).show();
			}
		} else {
			AppSetting.getInstance(this).setAllTransferCalled2(allTrans);
			updateBtnTrans2();
			setAllCallTrans2(getNumber2(),false);
		}
	}
	
	
	/**
	 * isF holds the value before the toggle: false means the icon is being turned on and the
	 * service gets OPERATION_SHOW, true means it gets OPERATION_HIDE. The stored flag is flipped
	 * first.
	 */
	public void setFloatIconSwitch()//设置悬浮窗开关
	{
		boolean isF = AppSetting.getInstance(this).isIconFloating() ;
		AppSetting.getInstance(this).setIconFLoating(!isF); 
		
		if(!isF)
		{
			onMyEvent(SettingActivity.this, "270", "打开窗口小部件");
			btnFloatIconSwitch.setBackgroundResource((R.drawable.tab_btn_enable));
			Intent show = new Intent(SettingActivity.this,FloatingWindowService.class);
			show.putExtra("operation", FloatingWindowService.OPERATION_SHOW) ;
			startService(show);
		}else
		{
			onMyEvent(SettingActivity.this, "2702", "关闭窗口小部件");
			btnFloatIconSwitch.setBackgroundResource((R.drawable.tab_btn_disable));
			Intent hide = new Intent(SettingActivity.this,FloatingWindowService.class);
			hide.putExtra("operation", FloatingWindowService.OPERATION_HIDE) ;
			startService(hide);
		}
		tvFloat.setTextColor(Utils.getTextColor(!isF));
	}
	/**
	 * With two numbers registered the switch goes to setSim1SceneService. Otherwise, opening first
	 * sets up the transfer number on the server through InitTransNumberTask, which then calls
	 * setCallForward(number, true); closing asks for confirmation and calls setCallForward(number,
	 * false).
	 */
	public void sim1SceneServiceSwitch()//设置情景服务的开关
	{
		currNumber = getNumber();		
		if(isHaveRegisterTwoNumber()){ //是否注册了两个手机号
			setSim1SceneService(getNumber()) ;
		}else
		{
			if (!AppSetting.getInstance(this).isSceneOpen()) {
				new InitTransNumberTask(getNumber(), "sim1").execute("");
				
			} else {	
				createAlertDialog(this, "提示信息", R.string.close_scene_tips,
							"关闭", "取消", sim1SceneServicePosListener, negListener).show();			
			}			
		}		
	}

	/**
	 * Opening needs confirmation through sim1VoiceMailPosListener; closing starts
	 * SwitchVoiceMailTask with false right away.
	 */
	public void sim1VoiceMailSwitch(){
		boolean vmEnable = AppSetting.getInstance(this).isVoiceBoxEnable();
		if (!vmEnable) {
			createAlertDialog(this, "提示信息", R.string.open_voice_mail_tip, "确定",
					"取消", sim1VoiceMailPosListener,
					negListener).show();
		} else {
			onMyEvent(SettingActivity.this, "131", "主卡关闭语音信箱");
			new SwitchVoiceMailTask(getNumber(), getToken(), "sim1",
					false).execute("");
		}
	}

	/**
	 * Sim2 counterpart, using the second card's flag, number and token.
	 */
	public void sim2VoiceMailSwitch(){
		boolean vmEnable = AppSetting.getInstance(this).isVoiceBoxEnable2();
		if (!vmEnable) {
			createAlertDialog(this, "提示信息", R.string.open_voice_mail_tip, "确定",
					"取消", sim2VoiceMailPosListener,
					negListener).show();
		} else {
			onMyEvent(SettingActivity.this, "1312", "副卡卡关闭语音信箱");
			new SwitchVoiceMailTask(getNumber2(), getToken2(), "sim2",
					false).execute("");
		}
	}

	/**
	 * Refuses to toggle unless a scene is enabled: with two numbers either card is enough, with
	 * one only sim1 counts. Example: two numbers, isSceneEnable false and isSceneEnable2 true
	 * passes the check.
	 */
	public void autoRefuse(){
		boolean isAutoRefuse = AppSetting.getInstance(this).isAutoRefuse() ;
		if(isHaveRegisterTwoNumber()){ //是否注册了两个手机号
			if (!isSceneEnable && !isSceneEnable2) {
				createAlertDialog(this, "提示信息", R.string.transfer_fail_open_promote, null, "取消", null, negListener).show();
				return;
			}
		}else{
			if (!isSceneEnable) {
				createAlertDialog(this, "提示信息", R.string.transfer_fail_open_promote, null, "取消", null, negListener).show();
				return;
			}
		}	
		
		if(!isAutoRefuse){ // 开启自动拒绝
			// When day, hour and minute are all 0, turning on stores 2 hours and shows 2 in the
			// time view, so the refusal starts with a non-zero span.
			if(AppSetting.getInstance(this).getDay() == 0 && 
					AppSetting.getInstance(this).getHour() ==0
					&& AppSetting.getInstance(this).getMinute() == 0)//如果天、小时、分钟都为0，默认2小时
			{
				myTimeView.getHour().setText("2") ;
				AppSetting.getInstance(this).setHour(2); 
			}
		}
		SceneService.getInstance(this).setAutoRefuse(!isAutoRefuse);
		// The button is painted from the value read back from AppSetting after
		// SceneService.setAutoRefuse, not from the requested value; turning off also clears the
		// scene-caused refuse flag.
		if(AppSetting.getInstance(this).isAutoRefuse())
		{
			btnAutoRefuse.setBackgroundResource((R.drawable.tab_btn_enable));
		}else
		{
			AppSetting.getInstance(this).setSceneCausedRefuse(false); 
			btnAutoRefuse.setBackgroundResource((R.drawable.tab_btn_disable));
		}
		tvRefuseTimeLimit.setTextColor(Utils.getTextColor(AppSetting.getInstance(this)
				.isAutoRefuse()));
		tvAutoRefuse.setTextColor(Utils.getTextColor(AppSetting.getInstance(this)
				.isAutoRefuse()));
		
		sendAutoResfuseBC();
	}
	
	/**
	 * Flips the stored sim2 scene flag and paints from the new value; onActivityResult case 40
	 * calls it once the click-count condition holds.
	 */
	private void setSecneButton2(){
		boolean isF = AppSetting.getInstance(this).isSceneOpen2() ;
		AppSetting.getInstance(this).setSceneOpen2(!isF); 
		if(AppSetting.getInstance(this).isSceneOpen2())
		{
			btnSceneServiceSwitch2.setBackgroundResource((R.drawable.tab_btn_enable));
		}else{
			btnSceneServiceSwitch2.setBackgroundResource((R.drawable.tab_btn_disable));
		}
		tvSecenService2.setTextColor(Utils.getTextColor(AppSetting
				.getInstance(this).isSceneOpen2()));
	}
	
	/**
	 * Sim1 counterpart, called from cases 10 and 41 of onActivityResult.
	 */
	private void setSecneButton(){
		boolean isF = AppSetting.getInstance(this).isSceneOpen() ;
		AppSetting.getInstance(this).setSceneOpen(!isF); 
		if(AppSetting.getInstance(this).isSceneOpen())
		{
			btnSceneServiceSwitch.setBackgroundResource((R.drawable.tab_btn_enable));
		}else{
			btnSceneServiceSwitch.setBackgroundResource((R.drawable.tab_btn_disable));
		}
		tvSecenService.setTextColor(Utils.getTextColor(AppSetting
				.getInstance(this).isSceneOpen()));
	}

	/**
	 * Stops call-state listening, as the dial is done, stores the primary card's unconditional
	 * transfer state and notifies receivers of "transAction" with transState 1. The secondary
	 * variant below uses transState 3.
	 */
	private void finishSetTransCall(boolean isOn) {
		manager.listen(listener, PhoneStateListener.LISTEN_NONE);
		AppSetting.getInstance(this).setAllTransferCalled(isOn);
		Intent intent = new Intent("transAction");
		intent.putExtra("transState", 1);
		sendBroadcast(intent);

	}
	private void finishSetTransCall2(boolean isOn) {
		manager.listen(listener, PhoneStateListener.LISTEN_NONE);
		AppSetting.getInstance(this).setAllTransferCalled2(isOn);
		Intent intent = new Intent("transAction");
		intent.putExtra("transState", 3);
		sendBroadcast(intent);

	}
	

	/**
	 * The update check runs on a new thread because it calls RegService; every dialog or toast is
	 * posted back with runOnUiThread. A null result and isUpdateAvalable false both lead to the
	 * no-update toast.
	 */
	private void checkVersion() {
		new Thread(
				new Runnable() {
					public void run() {
						
						final UpdateData updateData = RegService.getInstance(SettingActivity.this).checkUpdate();
						if ((updateData != null) && updateData.isUpdateAvalable) {
							runOnUiThread(new Runnable() { 
								public void run() {
									AlertDialog.Builder alBuilder = new AlertDialog.Builder(
											SettingActivity.this);
									alBuilder
											.setCancelable(false)
											.setTitle("发现新版本")
											.setMessage("发现新版本"+ getResources().getString(R.string.app_name)+"，版本号 "+ updateData.latestVersion+ " ，是否立即更新？\n\n更新内容：\n\n"+updateData.updateContent)
											;
									// An optional update offers later and update-now buttons; a
									// forced update replaces later with an exit button and exits
									// on cancel.
									if (!updateData.isForce) {
										alBuilder.setNegativeButton("下次再说", new 
												DialogInterface.OnClickListener() { 
													public void onClick(DialogInterface dialog,
															int which) {
														// 取消更新不退出应用
													}
												});
										alBuilder.setNeutralButton("立即更新", new 
												DialogInterface.OnClickListener() { 
													public void onClick( DialogInterface dialog,
															
															int which) {
														// The download URL is stored in a static field of
														// UpdateService before the service is started.
														UpdateService.INSTALL_APK_URL = updateData.appUrl; 
														startService(new Intent( SettingActivity.this, UpdateService.class));
													}
												});
									} else {
										alBuilder.setNeutralButton("立即更新",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														UpdateService.INSTALL_APK_URL = updateData.appUrl;
														// 开始更新
														startService(new Intent(
																SettingActivity.this,
																UpdateService.class));
													}
												});
										alBuilder.setNegativeButton("退出",
												new DialogInterface.OnClickListener() {
													// The exit runs 10 ms later through a Handler
													// created on the UI thread inside this click
													// callback.
													public void onClick(
															DialogInterface dialog,
															int which) {
														// 退出应用
														new Handler()
																.postDelayed(
																		new Runnable() {
																			public void run() {
																				System.exit(0); // 退出
																			}
																		}, 10);
													}
												});
										alBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
											public void onCancel(DialogInterface dialog) {
												System.exit(0); // 退出
											}
										});
									}
									AlertDialog dialog = alBuilder.create();
									dialog.show(); // 显示dialog
								}
							});
						}
						else {
							runOnUiThread(new Runnable() {
								public void run() {
									 Toast.makeText(getApplicationContext(),"没有可更新版本", Toast.LENGTH_SHORT).show(); }
							});
						}
					}
				}).start();
	}

	/**
	 * Builds a fresh TransferSetting for currNumber and refreshes isTelcom, then routes by request
	 * code. Codes 1 to 4, 13 and 14 each start a further call: 1 and 2 return as 10, 3 returns as
	 * 13 and then 10, and 4 returns as 14 and then 10. Code 10 ends the chain by detaching the
	 * listener and flipping the sim1 scene button.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TransferSetting trans = new TransferSetting(this);
		trans.init(currNumber);
		isTelcom = Utils.isTelecomByNumber(currNumber);
		switch (requestCode) {
		case 1:
			Utils.sendCall(this, currNumber, trans.getT_INACESSABLE_ON(), 10);
			break;
		case 2:
			Utils.sendCall(this, currNumber, "*920", 10);
			break;
		case 3:
			Utils.sendCall(this, currNumber, trans.getM_U_INACESSABLE_ON(), 13);
			break;
		case 4:
			Utils.sendCall(this, currNumber, "%23%2362%23", 14);
			break;
		// Codes 5 and 6, like 45 and 46, come from the sim1 transfer dials; they store the final
		// flag and broadcast transState 1.
		case 5:
			  finishSetTransCall(true);
			break;
		case 6:
			finishSetTransCall(false);
			break;
		case 7:
			AppSetting.getInstance(this).setNoAnswerTranCalled(true);
			break;
		case 8:
			AppSetting.getInstance(this).setNoAnswerTranCalled(false);
			break;
		case 10:
			if(isWidowAdded)
				{
				 isWidowAdded=false;
				}
			manager.listen(listener, PhoneStateListener.LISTEN_NONE);
			setSecneButton();
			break;
		case 13:
			Utils.sendCall(this, currNumber, trans.getM_U_NOANSWER_NO(), 10);
			break;
		case 14:
			Utils.sendCall(this, currNumber, "%23%2361%23", 10);
			break;
			
		// Codes 35 and 36 come from setAllCallTrans2.
		case 35:
			  finishSetTransCall2(true);
			break;
		case 36:
			finishSetTransCall2(false);
			break;
		case 37:
			AppSetting.getInstance(this).setAllTransferCalled2(true);
			break;
		case 38: 
			AppSetting.getInstance(this).setAllTransferCalled2(false);
		case 45:
			  finishSetTransCall(true);
			break;
		case 46:
				finishSetTransCall(false);
				break;
		case 47:
			AppSetting.getInstance(this).setNoAnswerTranCalled(true);
			break;
		case 48:
			AppSetting.getInstance(this).setNoAnswerTranCalled(false);
			break;
		// Example: with a click count of 6 both carriers act (6%2 and 6%3 are 0); with 4 only
		// telecom numbers act, with 9 only non-telecom ones.
		case 40:
			stateCount = AppSetting.getInstance(this).getSceneServiceClickCount();
				if(isTelcom){
					if(stateCount %2 == 0 )
					{
						AppSetting.getInstance(this).setJumpFlag(false) ;
						setSecneButton2() ; 
						hideDialog();
					}
				}else{ 
					if(stateCount %3 == 0 ) 
					{
						AppSetting.getInstance(this).setJumpFlag(false) ;
						setSecneButton2() ; 
						hideDialog();
					}
				} 
			break;
		case 41:
			stateCount = AppSetting.getInstance(this).getSceneServiceClickCount();
			if(isTelcom){
				if(stateCount %2 == 0 )
				{
					AppSetting.getInstance(this).setJumpFlag(false) ;
					setSecneButton() ;
					hideDialog();
				}
			}else{
				if(stateCount %3 == 0 ) 
				{
					AppSetting.getInstance(this).setJumpFlag(false) ;
					setSecneButton() ;
					hideDialog();
				} 
			}
			
		default:
			break;
		}
		return;
	}

	
	
	/**
	 * Fills LayoutParams for a non-focusable phone-type window sized to the full display and sets
	 * isWidowAdded true; request code 10 clears the flag.
	 */
	private void createFloatView(){
		wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.width = wm.getDefaultDisplay().getWidth(); // 获得屏幕的宽度
		params.height = wm.getDefaultDisplay().getHeight(); // 获得屏幕的高度
		isWidowAdded = true;
	}
	/**
	 * Bound to the thread that creates the activity; message 1, posted 200 ms after each transfer
	 * dial starts, calls createFloatView.
	 */
	private Handler mHandler = new Handler(){
 
		public void handleMessage(Message msg) {
			switch (msg.what) { 
			case 1:
				createFloatView();
				break;
			default:
				break;
			}
		};
	};
	
	
	
	/**
	 * Receives message 1 from listener 3000 ms after a call goes off-hook; set to null on exit,
	 * and the listener checks for null before posting.
	 */
	private Handler stopCallHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) { 
			case 1:
				stopCall();
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * Registered by the transfer dial methods and removed when their dial returns (request code
	 * 10, or finishSetTransCall and finishSetTransCall2) and on exit. When a
	 * call goes off-hook and the primary number is a telecom number, the call is ended 3000 ms
	 * later.
	 */
	private PhoneStateListener listener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:// 电话接听
			    // The carrier check uses the stored primary number, not currNumber, so a sim2 dial
			    // is ended only when the primary number is a telecom one.
			    String phoneNumber = AppSetting.getInstance(SettingActivity.this).getPhoneNumber() ;
			    boolean isTelcom = Utils.isTelecomByNumber(phoneNumber);
			    if(stopCallHandler!=null && isTelcom) stopCallHandler.sendEmptyMessageDelayed(1, 3000);
				break;
			case TelephonyManager.CALL_STATE_IDLE:	// 电话挂断
				break; 
			}
		}
	};

	/**
	 * Confirming opens RegisterActivity with num_two; on return, onResume shows the sim2 section
	 * if a second number is now registered.
	 */
	public void addNewNumber() { 
		createAlertDialog(this, "提示信息", "该功能主要针对双卡双待手机的副卡", "注册", "取消", addPosListener,
				negListener).show();

	}

	private DialogInterface.OnClickListener addPosListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(SettingActivity.this, RegisterActivity.class);
			intent.putExtra("num_two", true) ;
			startActivity(intent);
		}
	};
	
	
	/**
	 * Both transfer confirm listeners read isHaveRegisterTwoNumber at click time; it matters only
	 * for sim1, where it chooses setAllCallTrans3 over setAllCallTrans.
	 */
	private DialogInterface.OnClickListener sim1SetAllTramsPosListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			new InitAndCallNumberForwardTask(getNumber(), "sim1", isHaveRegisterTwoNumber())
					.execute("");
		}
	};
	
	private DialogInterface.OnClickListener sim2SetAllTramsPosListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			new InitAndCallNumberForwardTask(getNumber2(), "sim2", isHaveRegisterTwoNumber())
					.execute("");
		}
	};
	
	/**
	 * 主卡关闭情景服务
	 */
	private DialogInterface.OnClickListener sim1SceneServicePosListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			setCallForward(getNumber(), false);
		}
	};
	
	/**
	 * Opening is logged and started only from this confirm listener, with true passed to
	 * SwitchVoiceMailTask.
	 */
	private DialogInterface.OnClickListener sim1VoiceMailPosListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			onMyEvent(SettingActivity.this, "121", "主卡开启语音信箱");
			new SwitchVoiceMailTask(getNumber(), getToken(), "sim1",
					true).execute("");

		}
	};

	private DialogInterface.OnClickListener sim2VoiceMailPosListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			onMyEvent(SettingActivity.this, "1212", "副卡卡开启语音信箱");
			new SwitchVoiceMailTask(getNumber2(), getToken2(), "sim2",
					true).execute("");

		}
	};
	

	
	/**
	 * The four low-battery listeners store the confirmed value and repaint through the matching
	 * update method.
	 */
	private DialogInterface.OnClickListener posSwitchCloseLowBattery2 = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
				AppSetting.getInstance(SettingActivity.this).setLowBatteryFlag2(false);
				updateLowBattery2();
		}
	};
	
		
	private DialogInterface.OnClickListener posSwitchOpenLowBattery2 = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
				AppSetting.getInstance(SettingActivity.this).setLowBatteryFlag2(true);
				updateLowBattery2();
		}
	};
	private DialogInterface.OnClickListener posSwitchCloseLowBattery = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
				AppSetting.getInstance(SettingActivity.this).setLowBatteryFlag(false);
				updateLowBattery();
		}
	};
	
		
	private DialogInterface.OnClickListener posSwitchOpenLowBattery = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
				AppSetting.getInstance(SettingActivity.this).setLowBatteryFlag(true);
				updateLowBattery();
		}
	};
	
	/**
	 * Syncs contacts for the primary number with false as the last argument; sync_progress is
	 * passed to SyncContactTask.
	 */
	private DialogInterface.OnClickListener posSyncListening = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			new SyncContactTask(SettingActivity.this,sync_progress).syncContact(getNumber(), getToken(), "sim1",false);
		}
	};
	
	/**
	 * Used when two numbers are registered; it still passes the primary number, token and sim1,
	 * and differs only in the true last argument.
	 */
	private DialogInterface.OnClickListener posSync2Listening = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {

			new SyncContactTask(SettingActivity.this,sync_progress).syncContact(getNumber(), getToken(), "sim1",true);
		
		}
	};
	/**
	 * Both get-more actions start GetMoreVmBalanceAsyncTask; only the card arguments differ.
	 */
	public void sim1GetMoreMail(){
		new GetMoreVmBalanceAsyncTask(getNumber(), getToken(),
				"sim1").execute("");
	}

	public void sim2GetMoreMail(){
			new GetMoreVmBalanceAsyncTask(getNumber2(),
					getToken2(), "sim2").execute("");		

	}

	/**
	 * Carrier flag for currNumber, recomputed at the start of each onActivityResult and read by
	 * cases 40 and 41.
	 */
	boolean isTelcom = false;

	/**
	 * Asks for more voice-mail balance for one card. On success the link is hidden, the remaining
	 * text becomes the used balance alone without the bracketed total, and the card's VIP flag is
	 * set; on failure the link is shown again.
	 */
	class GetMoreVmBalanceAsyncTask extends AsyncTask<String, Void, Boolean> {
		private String mNumber;
		private String token;
		private String mWhichCard;

		public GetMoreVmBalanceAsyncTask(String number, String token,
				String whichCard) {
			super();
			mNumber = number;
			this.token = token;
			mWhichCard = whichCard;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean ret = ProductService.getInstance(SettingActivity.this)
					.getMoreVmBalance(mNumber, token, mWhichCard);
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				dismissNetLoadingDialog();
				// checkToken runs for the card on both outcomes, before the result is read.
				checkToken(mWhichCard);
				if (result) {
					showCusToast("获取成功");
					// Any card value other than sim2 updates the sim1 views.
					if ("sim2".equals(mWhichCard)) {
						tvGetMoreVoiceMail2.setVisibility(View.GONE);
						tvRemainMail2.setText(AppSetting.getInstance(
								SettingActivity.this).getVmBalanceUsed2()
								+ "");
						AppSetting.getInstance(SettingActivity.this).setVipValue2(true);
					} else {
						tvGetMoreVoiceMail.setVisibility(View.GONE);
						tvRemainMail.setText(AppSetting.getInstance(
								SettingActivity.this).getVmBalanceUsed()
								+ "");
						AppSetting.getInstance(SettingActivity.this).setVipValue(true);
					}
				} else {
					if ("sim2".equals(mWhichCard)) {
						tvGetMoreVoiceMail2.setVisibility(View.VISIBLE);
					} else { 
						tvGetMoreVoiceMail.setVisibility(View.VISIBLE);
					}
					showCusToast("获取失败");
				}
			} catch (Exception e) {
			}
		}

	}	
	/**
	 * 打开或关闭语音信箱
	 */
	class SwitchVoiceMailTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * The task owns its ProgressDialog, which cannot be cancelled and is shown in onPreExecute
		 * and dismissed in onPostExecute.
		 */
		ProgressDialog progressDialog;
		private String number;
		private String token;
		private String phoneType;
		/**
		 * Requested state, true to open and false to close; it picks the progress and failure
		 * messages and is sent to ProductService.
		 */
		private boolean mFlag;

		public SwitchVoiceMailTask(String phoneNumber, String token,
				String phoneType, boolean flag) {
			super();
			mFlag = flag;
			number = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(SettingActivity.this);
			progressDialog.setCancelable(false);
			if (mFlag) {
				progressDialog.setMessage("正在打开...");
			} else {

				progressDialog.setMessage("正在关闭...");
			}
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean ret = ProductService.getInstance(SettingActivity.this)
					.switchVoiceMail(number, token, phoneType, mFlag);
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			checkToken(phoneType);
			if (result) {
				// On success the stored flag is inverted from its current stored value rather than
				// set to mFlag, so it flips once per successful call; the button, label and
				// remaining-mail colours are then repainted from it.
				if ("sim2".equals(phoneType)) {
					AppSetting.getInstance(SettingActivity.this).setVoiceBoxe2(
							!AppSetting.getInstance(SettingActivity.this)
									.isVoiceBoxEnable2());

					if (AppSetting.getInstance(SettingActivity.this)
							.isVoiceBoxEnable2()) {
						btnVoiceMail2
								.setBackgroundResource((R.drawable.tab_btn_enable));
					} else {
						btnVoiceMail2
								.setBackgroundResource((R.drawable.tab_btn_disable));
					}

					tvoiceMail2
							.setTextColor(Utils.getTextColor(AppSetting
									.getInstance(SettingActivity.this)
									.isVoiceBoxEnable2()));
					 
					updateRemainMail2();
				} else {
					AppSetting.getInstance(SettingActivity.this).setVoiceBoxe(
							!AppSetting.getInstance(SettingActivity.this)
									.isVoiceBoxEnable());
					if (AppSetting.getInstance(SettingActivity.this)
							.isVoiceBoxEnable()) {
						btnVoiceMail
								.setBackgroundResource((R.drawable.tab_btn_enable));
					} else {
						btnVoiceMail
								.setBackgroundResource((R.drawable.tab_btn_disable));
					}

					tvoiceMail
							.setTextColor(Utils.getTextColor(AppSetting
									.getInstance(SettingActivity.this)
									.isVoiceBoxEnable()));
					updateRemainMail();
				}
			} else {
				if (mFlag) {
					showCusToast("开启语音信箱失败");
				} else {
					showCusToast("关闭语音信箱失败");
				}
			}
		}
	}

	 
	/**
	 * Both branches confirm through repetBindSim1PosListener, which calls initSim1Info(false);
	 * only the message differs.
	 */
	public void repetBindSim1Card(){
		if(isHaveRegisterTwoNumber()){
			createAlertDialog(this, "提示信息",
					"重新绑定sim1的信息,会清除所有缓存的数据", "确定", "取消",
					repetBindSim1PosListener, negListener).show();
		}else{
		createAlertDialog(this, "提示信息", "重新绑定", "确定",
				"取消",
				repetBindSim1PosListener, negListener).show();
		}
	}
	
	/**
	 * Confirming calls initSim2Info through repetBindSim2PosListener.
	 */
	public void repetBindSim2Card(){
		createAlertDialog(this, "提示信息", "重新绑定sim2的信息", "确定", "取消",
				repetBindSim2PosListener, negListener).show();
	}

	/***
	 * 初始化呼叫转移号码后开启无条件转移
	 */
	class InitAndCallNumberForwardTask extends
			AsyncTask<String, Void, Boolean> {
		ProgressDialog progressDialog = null;
		private String number;
		private String phoneType ;
		private boolean regTwoNumber = false ;

		public InitAndCallNumberForwardTask(String number, String phoneType,boolean regTwoNumber) {
			super();
			this.number = number;
			this.phoneType = phoneType;
			this.regTwoNumber =  regTwoNumber;
		}

		@Override
		protected void onPreExecute() {
			showNetLoadingDialog();
		}

		/**
		 * onPostExecute does not read this result; it always stores the transfer flag true,
		 * repaints and dials.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			RegService.getInstance(SettingActivity.this).initCallTransferNum(
					number, phoneType);
				return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissNetLoadingDialog();
			// sim2 dials through setAllCallTrans2 (result 35); sim1 uses setAllCallTrans3 (result
			// 45) when regTwoNumber was true at confirm time, else setAllCallTrans (result 5).
			if ("sim2".equals(phoneType)) {
				AppSetting.getInstance(SettingActivity.this)
						.setAllTransferCalled2(true);
				updateBtnTrans2();
				setAllCallTrans2(number, true);
			} else {
				AppSetting.getInstance(SettingActivity.this).setAllTransferCalled(true);
				updateBtnTrans();
				if(regTwoNumber)
					setAllCallTrans3(number, true);
				else 
					setAllCallTrans(number, true);
			}
		}
	}
	

	private DialogInterface.OnClickListener repetBindSim1PosListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			initSim1Info(false);
		}
	};
	
	private DialogInterface.OnClickListener repetBindSim2PosListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			initSim2Info();
		}
	};
	/**
	 * Calls RegService.regClientId(false) in the background and returns true; no UI work follows.
	 */
	class UnRegClientIdTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			RegService.getInstance(SettingActivity.this).regClientId(false);
			return true;
		}
	}
	
	/**
	 * Sets up the call-transfer number on the server, then on the UI thread dismisses the loading
	 * dialog and calls setCallForward(number, true) whatever the server returned.
	 */
	class InitTransNumberTask extends AsyncTask<String, Void, Boolean> {

		private String number;
		private String phoneType;

		public InitTransNumberTask(String number, String phoneType) {
			super();
			this.number = number;
			this.phoneType = phoneType;
		}

		@Override
		protected void onPreExecute() {
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			RegService.getInstance(SettingActivity.this).initCallTransferNum(
					number, phoneType);
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissNetLoadingDialog();
			setCallForward(number, true);
		}
	}
}
