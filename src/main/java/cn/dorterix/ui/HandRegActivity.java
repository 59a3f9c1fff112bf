/*
 * An Android screen that registers a phone number through an SMS verification code, either as the
 * main card or, when the intent carries the "num_two" extra, as the secondary card. The user
 * enters a number and asks for a code through SendMesageAsyncTask, and an SMS content observer may
 * fill the code field by itself. Submitting then runs HandRegAsyncTask against RegService. On
 * success, startMainActivity may first prompt for call-forward setup, and onActivityResult walks
 * the resulting requests before opening MainActivity. The get-code button lock depends on the code
 * time stored in AppSetting, and the call-forward steps read the shared phoneNumber field.
 */
package cn.dorterix.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.back.CodeSmsRecvObserver;
import cn.dorterix.back.SMSReceiver;
import cn.dorterix.back.SmsHandler;
import cn.dorterix.back.SmsObserver;
import cn.dorterix.service.RegService;

import java.util.Calendar;
import java.util.Date;

import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.TransferSetting;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;
import mobi.lorvirio.tomato.restclient.util.HttpUpDownUtil;
import mobi.lorvirio.tomato.restclient.util.Utils;

/**
 * 手工输入短信验证码注册的Activity *
 */
public class HandRegActivity extends BaseActivity implements
CodeSmsRecvObserver {
	private TelephonyManager manager;
	private EditText etPhoneNumber, etInputCode, etInputScret;
	private TextView tvMessage;
	private Button btnRegister2, btnGetCode;
	
	private WindowManager wm;
	private SMSReceiver mSmsReceiver;
	private SmsObserver mSmsObserver;
	private Date getCodeTime;
	private boolean isWidowAdded;
	private DorteRixUser user = new DorteRixUser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hand_reg);
		manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// 注册控件
		registerView();
		// 设置监听
		initListener();
		// The field is prefilled only when a number is stored. A successful main-card registration
		// clears the stored number, so it is not prefilled on the next visit.
		if (!"".equals(AppSetting.getInstance(this).getRegPhoneNumber())) {
			etPhoneNumber.setText(AppSetting.getInstance(this).getRegPhoneNumber());
		}
		if (getIntent().getBooleanExtra("num_two", false)) {
			onMyEvent(this, "106", "短信验证码注册副卡");
		} else {
			onMyEvent(this, "105", "短信验证码注册主卡");
		}

	}

	@Override
	public void onResume() {
		if (getIntent().getBooleanExtra("num_two", false)) {
			tvNoteRegister.setText("副卡注册(*为必填项)");
		}
		// The lock follows the time that registerByHand stores. A stored time of 0, which a
		// successful registration writes, always counts as released.
		if (isRelaseLock()) {
			setLock(false);
		} else {
			setLock(true);
		}
		AppSetting.getInstance(this).setJumpFlag(true);
		super.onResume();
	}

	/**
	 * stopcall listener
	 */
	private PhoneStateListener listener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
				boolean isTelcom = true;
				if(phoneNumber != null) {
					isTelcom = Utils.isTelecomByNumber(phoneNumber);	
				}
				if (stopCallHandler != null && isTelcom) {
					stopCallHandler.sendEmptyMessageDelayed(1, 3000);
				}
				break;

			}
		}

	};

	private Handler stopCallHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				stopCall();
				break;
			}
		};
	};

	private void registerView() {
		tvNoteRegister = (TextView) findViewById(R.id.tvNoteRegister);
		btnRegister2 = (Button) findViewById(R.id.btnRegister2);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
		etInputCode = (EditText) findViewById(R.id.etInputCode);
		etInputScret = (EditText) findViewById(R.id.etInputScret);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		etPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);

	}

	private TextView tvNoteRegister = null;// 副卡注册Title

	private void initListener() {
		btnRegister2.setOnClickListener(onSMSReg2ClickListener);
		btnGetCode.setOnClickListener(onGetCodeClickListener);

	}

	/**
	 * Guards the observer so it is registered at most once and unregistered only when registered.
	 * onStop and onRecvCode both call unregisterSmsServer, and the flag makes a second call a
	 * no-op.
	 */
	private boolean mIsSmsReged = false;

	/**
	 * @description 注销短信监听
	 */
	private void unregisterSmsServer() {
		if (mIsSmsReged) {
			mIsSmsReged = false;
			Utils.showLog("unregisterSmsServer");
			getContentResolver().unregisterContentObserver(mSmsObserver);
		}
	}

	/**
	 * @description 注册短信监听
	 */
	private void registerSmsServer() {
		if (!mIsSmsReged) {
			mIsSmsReged = true;
			Utils.showLog("registerSmsServer");
			mSmsObserver = new SmsObserver(new SmsHandler(this),
					getContentResolver(), this);
			getContentResolver().registerContentObserver(
					Uri.parse("content://sms"), true, mSmsObserver);
		}
	}

	@Override
	public void onStop() {
		unregisterSmsServer();
		super.onStop();

	}

	@Override
	public void finish() {
		manager.listen(listener, PhoneStateListener.LISTEN_NONE);
		stopCallHandler = null;
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听物理按键
		if (KeyEvent.KEYCODE_HOME == keyCode) {
			manager.listen(listener, PhoneStateListener.LISTEN_NONE);
			stopCallHandler = null;
		}else if(KeyEvent.KEYCODE_BACK == keyCode){
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 事件区
	private View.OnClickListener onGetCodeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String number = etPhoneNumber.getText().toString();
			// Checks run in order: number format, then network, then (secondary card only) whether
			// the number equals getNumber().
			if (!Utils.isMobileNO(number)) {
				createAlertDialog(HandRegActivity.this, "提示信息", "请输入正确的手机号码",
						"确定", null, negListener, null).show();
			} else if(!Utils.checkNetWork(HandRegActivity.this)){
				showCusToast("网络异常，无法获取验证码");
			}else {
				if (getIntent().getBooleanExtra("num_two", false)) {
					// In secondary-card mode, a number equal to getNumber() is rejected before any
					// request is sent.
					if (number.equals(getNumber())) {
						createAlertDialog(HandRegActivity.this, "提示信息",
								"输入的手机号码已经注册，请不要重复输入", "确定", null,
								negListener, null).show();
					} else {
						// The observer is registered before the request goes out, so the incoming
						// code SMS can be caught. The button is locked before the task starts, so
						// a second tap cannot start a parallel request.
						registerSmsServer();
						setLock(true);
						new SendMesageAsyncTask(number).execute("");
					}
				} else {
					registerSmsServer();
					setLock(true);
					new SendMesageAsyncTask(number).execute("");
				}
			}
		}
	};

	/**
	 * Sends the code request for the number given to the constructor. The execute parameters are
	 * not read, so callers pass a placeholder.
	 */
	class SendMesageAsyncTask extends AsyncTask<String, Void, Boolean> {
		
		String phoneNumber;
		
		SendMesageAsyncTask(String number) {
			this.phoneNumber = number;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Runs off the main thread; the Boolean from RegService decides in onPostExecute
			// whether the button stays locked.
			return RegService.getInstance(HandRegActivity.this).getSignupCheckMsg(phoneNumber);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			dismissNetLoadingDialog();
			// On success the button stays locked for 2 * 60 * 1000 = 120,000 ms. The Handler is
			// created in onPostExecute on the main thread, so setLock runs there too. On failure
			// the button is unlocked at once, so the user can ask again.
			if(result) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setLock(false);
					}
				}, 2 * 60 * 1000L);
			} else {
				showCusToast("获取短信失败，请确保您的手机可以访问互联网");
				setLock(false);
			}
		}
	}
	
	private DialogInterface.OnClickListener setSim2SceneService = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			phoneNumber = getNumber2();
			setSim2SceneService(phoneNumber);
		}
	};

	private DialogInterface.OnClickListener notSetSim2SceneService = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			AppSetting.getInstance(HandRegActivity.this).setTokenDisable2(false);
			// 进入主界面
			Intent intent = new Intent(HandRegActivity.this, MainActivity.class);
			intent.putExtra("num_two", true);// 副卡信号
			startActivity(intent);
			finishAll();

		}
	};

	boolean isTelcom = false;
	/**
	 * Submits the number, password, code and card type ("sim1" or "sim2") to RegService and then
	 * routes the UI according to the result.
	 */
	class HandRegAsyncTask extends AsyncTask<String, Void, Boolean> {
		DorteRixUser mUser;
		String code;
		String type;
		public HandRegAsyncTask(DorteRixUser user, String strCode,
				String phoneType) {
			mUser = user;
			code = strCode;
			type = phoneType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示进度框
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuc = false;
			// Assigns the activity's user field from the background thread. mUser is only the
			// request data built by registerByHand.
			user = RegService.getInstance(HandRegActivity.this)
					.signupByCheckMsg(mUser, code, type);
			// A non-null user is the only success signal. For "sim1" the first-launch flag is also
			// cleared here, before the UI is updated.
			if (user != null) {
				// 初始化首次登陆
				if ("sim1".equalsIgnoreCase(type)) {
					//改为已登录过
					AppSetting.getInstance(HandRegActivity.this).setFirstLaunch(false);
				}
				//判断是否登录成功
				isSuc = true;
			}
			return isSuc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// 收起进度条
			dismissNetLoadingDialog();
			if (result) {
				// Resetting the code time to 0 makes isRelaseLock report the lock as released on
				// later resumes.
				AppSetting.getInstance(HandRegActivity.this).setGetCodeTime(0L);
				//设备激活日期
				AppSetting.getInstance(HandRegActivity.this).setInitEveryDayTime(new Date().getTime());
				// 注册成功
				if ("sim2".equalsIgnoreCase(type)) {
					// 副卡注册
					onMyEvent(HandRegActivity.this, "1061", "短信验证码注册副卡成功");
					// 置注册成功
					sendRegisterSim2SuccessBroadcast();
					// After a secondary-card success, a call-forward prompt is shown when settings
					// require it. The positive choice goes through setSim2SceneService, the
					// negative one goes straight to MainActivity with "num_two".
					if (AppSetting.getInstance(HandRegActivity.this).isNeedOpenCallForward2()) {
						createAlertDialog(HandRegActivity.this, "提示信息",
								R.string.str_notice_setting_sim2_scene_service,
								"设置", "取消", setSim2SceneService,
								notSetSim2SceneService).show();
					} else {
						AppSetting.getInstance(HandRegActivity.this).setSceneOpen2(true);
						startMainActivity(1,false,true);
					}
				} else {
					onMyEvent(HandRegActivity.this, "1051", "短信验证码注册主卡成功");
					// The main-card path passes isCheckCall true, so startMainActivity may still
					// stop to prompt for call forwarding.
					sendSceneChangeBroadcast();
					// 主卡注册
					AppSetting.getInstance(HandRegActivity.this).setRegPhoneNumber("");
					startMainActivity(1,true,false);
				}
			} else {
				if ("sim2".equalsIgnoreCase(type)) {
					onMyEvent(HandRegActivity.this, "1062", "短信验证码注册副卡失败");
				}else{
					onMyEvent(HandRegActivity.this, "1052", "短信验证码注册主卡失败");
				}
				// The generic failure event is recorded after the card-specific one, so each
				// failure logs two events.
				onMyEvent(HandRegActivity.this, "1052", "短信验证码注册失败");
				showCusToast("注册失败，请查看您输入的验证码是否正确或当前sim卡是否可用");
			}
		}
	}

	/**
	 * 进入主界面，按需先提示开启呼叫转移
	 */
	private void startMainActivity(final int delay,boolean isCheckCall,final boolean num_two) {
		// 进入主界面

		DialogInterface.OnClickListener goMainNoOpenCallFarwordPosListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startMainActivity(delay,false,num_two);
			}
		};
		// A missing SIM only shows a toast; navigation still continues.
		if (!Utils.isSimAvailable(this)) {
			showCusToast("找不到你的sim卡");
		}
		// The prompt is shown only when forwarding is required and the scene is not yet open, and
		// then the method returns without navigating. Choosing cancel re-enters with isCheckCall
		// false, so the prompt cannot appear twice. Choosing set starts the call-forward chain
		// instead.
		if(isCheckCall){
			if (AppSetting.getInstance(this).isNeedOpenCallForward()) {

				if (!AppSetting.getInstance(this).isSceneOpen()) {
					createAlertDialog(this, "提示信息", R.string.str_notice_strans,
							"设置", "取消", goMainOpenCallFarwordPosListener,
							goMainNoOpenCallFarwordPosListener).show();
					return;
				}else{
					AppSetting.getInstance(HandRegActivity.this).setSceneOpen(true);
				}
			}
		}

		// All shown callers pass a delay of 1 ms, so the jump is posted to run just after the
		// current message.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 判断副卡还是主卡
				if (num_two) {
					// 副卡逻辑
					// 进入主界面
					Intent startMain = new Intent(HandRegActivity.this,
							MainActivity.class);
					startMain.putExtra("num_two", true);// 副卡信号
					startActivity(startMain);
				}else{
					jumpByIntent(HandRegActivity.this, MainActivity.class);
				}
				finishAll();

			}
		}, delay);
	}

	/**
	 * 创建透明悬浮窗
	 */
	private void createFloatView() {
		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.width = wm.getDefaultDisplay().getWidth();
		params.height = wm.getDefaultDisplay().getHeight();

		isWidowAdded = true;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				createFloatView();
				break;
			default:
				break;
			}
		}
	};

	private String phoneNumber = null;
	/** 提交注册信息 */
	private View.OnClickListener onSMSReg2ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String code = etInputCode.getText().toString();

			String scret = etInputScret.getText().toString();
			// Only an empty code is refused; an empty password is still sent.
			if ("".equals(code)) {
				createAlertDialog(HandRegActivity.this, "提示信息", "请输入短信验证码",
						"确定", null, negListener, null).show();
				return;
			} else {
				if (getIntent().getBooleanExtra("num_two", false)) {
					registerByHand(code, scret, "sim2");
				} else {
					registerByHand(code, scret, "sim1");
				}

			}

		}
	};

	/**
	 * @param code
	 *            启动进度条去注册
	 */
	private void registerByHand(String code, String scret, String phoneType) {
		if (!HttpUpDownUtil.isNetworkAvailable(HandRegActivity.this)) {
			Toast.makeText(HandRegActivity.this, "您的网络无法正常连接，请检查网络连接",
					Toast.LENGTH_SHORT).show();
		} else {
			// tvMessage is shown at submit time, as well as by setLock(true).
			tvMessage.setVisibility(View.VISIBLE);
			Calendar c = Calendar.getInstance();
			Date dt = new Date();
			c.setTime(dt);
			long now = c.getTimeInMillis();
			// This timestamp is what isRelaseLock compares against. Example: a submit at time t
			// and a resume at t + 30,000 ms give 30,000, which is not greater than 60,000, so
			// onResume keeps the button locked.
			AppSetting.getInstance(HandRegActivity.this).setGetCodeTime(now);
			// This local user shadows the activity field; only the task result writes the field.
			DorteRixUser user = new DorteRixUser();
			user.setPhoneNum(etPhoneNumber.getText().toString());
			user.setUserPass(scret);
			new HandRegAsyncTask(user, code, phoneType).execute("");
		}
	}

	/**
	 * 是否锁定 锁定按钮重置等待时间
	 * 
	 * @param isLock
	 */
	private void setLock(boolean isLock) {
		// Locking disables the get-code button and shows tvMessage; unlocking reverses both.
		if (isLock) {
			tvMessage.setVisibility(View.VISIBLE);
			// 请求过了验证码 则锁定
			btnGetCode.setEnabled(false);
		} else {
			tvMessage.setVisibility(View.GONE);
			btnGetCode.setEnabled(true);
		}
	}

	private boolean isRelaseLock() {
		// 判断是否已经过了一分钟,时间为一分钟
		long timeInMilis = AppSetting.getInstance(this).getGetCodeTime();
		Calendar c = Calendar.getInstance();
		Date dt = new Date();
		c.setTime(dt);
		long now = c.getTimeInMillis();
		// The strict comparison means exactly 60,000 ms still counts as locked; 60,001 ms releases
		// the lock.
		if ((now - timeInMilis) > 1000 * 60) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onRecvCode(String code) {
		// Unregistering after the first code means later SMS changes do not overwrite the filled
		// field.
		etInputCode.setText(code);
		unregisterSmsServer();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		TransferSetting trans = new TransferSetting(this);
		trans.init(phoneNumber);
		// Both TransferSetting and the telecom check use the phoneNumber field. That field is set
		// from getNumber() by goMainOpenCallFarwordPosListener, or from getNumber2() by
		// setSim2SceneService, before any call-forward flow starts.
		isTelcom = Utils.isTelecomByNumber(phoneNumber);
		// Each forwarding request passes a last argument that matches a later case here: request 1
		// passes 10, request 3 passes 7, request 7 passes 10. Case 10 marks the scene open and
		// goes to the main screen without another forwarding check.
		switch (requestCode) {
		case 1:
			Utils.sendCall(this, phoneNumber, trans.getT_INACESSABLE_ON(), 10);
			break;

		case 3:
			Utils.sendCall(this, phoneNumber, trans.getM_U_INACESSABLE_ON(), 7);
			break;
		case 7: // 无应答呼叫转移

			Utils.sendCall(this, phoneNumber, trans.getM_U_NOANSWER_NO(), 10);

			break;

		case 8: // 取消无应答
			// Request 8 sends a fixed code string and, like requests 1 and 7, passes 10 as the
			// last argument.
			Utils.sendCall(this, phoneNumber, "%23%2361%23", 10);
			break;

		case 10:

			AppSetting.getInstance(this).setSceneOpen(true);
			startMainActivity(1,false,false);
			break;
		case 40:
			// The click count from settings gates navigation. Telecom numbers proceed when the
			// count divides by 2, others when it divides by 3. Example: a count of 4 proceeds for
			// a telecom number (4 % 2 = 0) but not for others (4 % 3 = 1), so the screen stays
			// open.
			stateCount = AppSetting.getInstance(this).getSceneServiceClickCount();
			if(isTelcom){
				if (stateCount % 2 == 0) {
					AppSetting.getInstance(this).setSceneOpen2(true);
					hideDialog();
					// 进入主界面
					Intent startMain = new Intent(this,
							MainActivity.class);
					startMain.putExtra("num_two", true);// 副卡信号
					startActivity(startMain);
					finishAll();					
				}	
			}else{
				if (stateCount % 3 == 0) {
					// 进入主界面
					AppSetting.getInstance(this).setSceneOpen2(true);
					hideDialog();
					Intent startMain = new Intent(this,
							MainActivity.class);
					startMain.putExtra("num_two", true);// 副卡信号
					startActivity(startMain);
					finishAll();
				}
			}
			break;
		case 41:
			// Same gate as case 40, but this one opens the main-card scene and starts MainActivity
			// without the "num_two" extra.
			stateCount = AppSetting.getInstance(this).getSceneServiceClickCount();
			if(isTelcom){
				if (stateCount % 2 == 0) {
					// 进入主界面
					AppSetting.getInstance(this).setSceneOpen(true);
					hideDialog();
					jumpByIntent(this, MainActivity.class);
					finishAll();					
				}	
			}else{
				if (stateCount % 3 == 0) {
					// 进入主界面
					AppSetting.getInstance(this).setSceneOpen(true);
					hideDialog();
					jumpByIntent(this, MainActivity.class);
					finishAll();
				}
			}
			break;
		default:
			break;
		}
	}

	private DialogInterface.OnClickListener goMainOpenCallFarwordPosListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// phoneNumber must be set before the forwarding flow starts, because onActivityResult
			// reads it for every request. With two numbers registered, the main-card scene service
			// path is used; otherwise call forwarding is set directly.
			phoneNumber = getNumber();
			if (isHaveRegisterTwoNumber()) {
				setSim1SceneService(getNumber());
			} else {
				setCallForward(getNumber(), true);
			}
		}
	};
	private int stateCount = 0;

	@Override
	public void onDestroy() {
		// manager is only assigned in onCreate, so the null check covers a destroy that happens
		// before that assignment.
		if (manager != null) {
			manager.listen(listener, PhoneStateListener.LISTEN_NONE);
		}
		stopCallHandler = null;
		super.onDestroy();
	}

}
