/*
 * Runs one-key registration: once the user agrees in a dialog, it sends an SMS that carries a
 * random string, waits for the send-result broadcast, and after a successful send posts the user
 * to the server in RegistryAsyncTask. A failed send and a failed server call each offer a retry
 * dialog. register(false) sends the SMS again, while register(true) repeats only the server call.
 * The shared user object carries the SMS text and device type into the task, and the task replaces
 * it with the user the server returns. On success, startMainActivity may first ask about call
 * forwarding before it opens MainActivity. onActivityResult then steps through request codes 10,
 * 3, 7 and 1.
 */
package cn.dorterix.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.service.RegService;

import java.util.Date;
import java.util.List;

import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.TransferSetting;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;
import mobi.lorvirio.tomato.restclient.util.HttpUpDownUtil;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class RegisterActivity extends BaseActivity {

	/**
	 * Shared by the SMS send path and RegistryAsyncTask. Both show it only when it is not already
	 * showing, so one dialog covers both the send and the server call.
	 */
	private ProgressDialog progressDialog;

	private TextView tvLink;
	private Button btnRegister, btnLogin;
	/**
	 * Made once in onCreate. The first send and every retry reuse this same string, so the SMS
	 * body and the user's smstext stay equal.
	 */
	private String sms;
	private WindowManager wm;

	/**
	 * Set by createFloatView and cleared when request code 10 comes back in onActivityResult.
	 */
	private boolean isWidowAdded;

	private TelephonyManager manager;

	/**
	 * Gets the SMS text and device type "1" before each registration. doInBackground replaces it
	 * with the non-null user the server returns.
	 */
	private DorteRixUser user = new DorteRixUser();

	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// When the launching intent has num_two set to true, that flag is passed on to
			// LoginActivity. Otherwise the screen is opened through jumpByIntent with no extras.
			if(getIntent().getBooleanExtra("num_two", false)){
				Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
				intent.putExtra("num_two", true);
				startActivity(intent);
				
			}else{
				jumpByIntent(RegisterActivity.this, LoginActivity.class);
				
			}

		}
	};

	private View.OnClickListener onSMSRegClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			registerByOneKey();

		}
	};


	
	
	private View.OnClickListener onLinkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Same num_two forwarding as the login button, but it opens the manual registration
			// screen.
			if(getIntent().getBooleanExtra("num_two", false)){
				Intent intent = new Intent(RegisterActivity.this,HandRegActivity.class);
				intent.putExtra("num_two", true);
				startActivity(intent);
				
			}else{
				jumpByIntent(RegisterActivity.this, HandRegActivity.class);
			}
			
			
		}
	};

	/**
	 * Positive button of the consent dialog built in registerByOneKey. It starts the first SMS
	 * send.
	 */
	private DialogInterface.OnClickListener allowSentMsgPosListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			registerBySMS();

		}
	};

	/**
	 * Retry after a failed server call. It keeps the SMS already sent and repeats only the
	 * registration request.
	 */
	private DialogInterface.OnClickListener registerAgainPosListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			register(true);
		}
	};

	/**
	 * After a failed send the retry sends the SMS again before registering.
	 */
	private DialogInterface.OnClickListener sendAgainPosListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			register(false);
		}
	};

	/**
	 * Forwarding dialog button that calls setCallForward with the number from getNumber().
	 */
	private DialogInterface.OnClickListener goMainOpenCallForwardPosListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			setCallForward(getNumber(), true);
		}
	};

	/**
	 * Declines forwarding. It opens MainActivity and finishes after a 10 ms delay posted on a new
	 * Handler.
	 */
	private DialogInterface.OnClickListener goMainNoOpenCallForwardPosListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					jumpByIntent(RegisterActivity.this, MainActivity.class);
					finish();

				}
			}, 10);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		sms = Utils.getRandomStr();
		manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		progressDialog = new ProgressDialog(this);
		// This dialog cannot be cancelled by the user. RegistryAsyncTask.onPostExecute, a failed
		// send and a missing network after the send dismiss it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在注册...");
		
		registerView();// 初始化View
		initListener();
		onMyEvent(RegisterActivity.this,"104","进入一间注册界面");

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * The phone-state listener is unregistered before the handler field is cleared, because the
	 * listener calls stopCallHandler on each off-hook event.
	 */
	@Override
	public void finish() {
		manager.listen(listener, PhoneStateListener.LISTEN_NONE);
		stopCallHandler = null;
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home stops phone-state callbacks but does not finish the activity.
		if (KeyEvent.KEYCODE_HOME == keyCode) {
			manager.listen(listener, PhoneStateListener.LISTEN_NONE);
			stopCallHandler = null;
		}else if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back reports an exit event and finishes, then ends the whole process with
			// System.exit(0) from a new thread. The key still reaches super.onKeyDown after that.
			onMyEvent(RegisterActivity.this, "103", "用户退出");
			finish();

			new Thread(new Runnable() {

				@Override
				public void run() {
					System.exit(0);

				}
			}).start();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 控件初始化
	 */
	private void registerView() {
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		tvLink = (TextView) findViewById(R.id.tvLink);
		tvLink.setText(Html.fromHtml("<u>通过发送验证码注册</u>"));
		tvLink.setTextSize(16);
	}

	private void initListener() {
		btnRegister.setOnClickListener(onSMSRegClickListener);
		btnLogin.setOnClickListener(loginClickListener);
		tvLink.setOnClickListener(onLinkClickListener);
	}

	/**
	 * 一键注册
	 */
	private void registerByOneKey() {
		// Allow runs registerBySMS. The negative button uses negListener.
		createAlertDialog(this, "提示信息", "应用将发送短信进行注册，是否允许？", "允许", "不允许",
				allowSentMsgPosListener, negListener).show();
	}

	/**
	 * 通过短信进行注册
	 */
	private void registerBySMS() {
		// With no usable SIM, nothing is sent and the progress dialog stays hidden.
		if (!Utils.isSimAvailable(this)) {
			showCusToast("请确认sim卡是否可用!");
			return;
		}

		// The user carries the same random string that goes into the SMS body.
		user.setSmstext(sms);
		user.setDeviceType("1");
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		
		//发送短信注册
		sendSMS("02100000000", sms);

	}

	/**
	 * 通过短信对服务器发送短信
	 */
	private void sendSMS(String phoneNumber, String message) {
		// 发送短信
		SmsManager sms = SmsManager.getDefault();
		
		// Action names for the sent and delivered PendingIntents. Each call registers new
		// receivers for these actions.
		final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
		final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";

		// create the sentIntent parameter
		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		// Request code 0 and flags 0 mean later sends get back the same PendingIntent for this
		// action.
		PendingIntent sentPI = PendingIntent
				.getBroadcast(this, 0, sentIntent, 0);

		// create the deliverIntent parameter
		Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0,
				deliverIntent, 0);

		// Handles the first sent-result broadcast and then unregisters itself. For a multi-part
		// message, only the first part's result drives registration or retry.
		registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context _context, Intent _intent) {
				switch (getResultCode()) {
				// After a successful send, the server request waits 5000 ms. It is skipped with a
				// toast, and the progress dialog closed, when there is no network.
				case Activity.RESULT_OK:
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// This runs on the main thread through the Handler, so runOnUiThread
							// executes at once. The network is checked when the delay ends, not at
							// send time.
							if (!HttpUpDownUtil.isNetworkAvailable(RegisterActivity.this)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressDialog.dismiss();
										showCusToast("您的网络无法正常连接，请检查网络连接");
									}
								});
								
								return;
							}
							// The task ignores its string argument and registers the shared user.
							new RegistryAsyncTask(user).execute("");
						}
					}, 5000);
					break;
				// These three codes close the progress dialog and offer a retry through
				// register(false), which sends the SMS again. Any other result code only closes the
				// progress dialog.
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
					progressDialog.dismiss();
					createAlertDialog(RegisterActivity.this, "提示信息",
							"一键注册失败，是否重试？", "重试", "取消",
							sendAgainPosListener, negListener).show();
					break;
				default:
					progressDialog.dismiss();
					break;
				}
				_context.unregisterReceiver(this);
			}
		}, new IntentFilter(SENT_SMS_ACTION));

		// register for deliver event
		registerReceiver(new BroadcastReceiver() {

			// Delivery reports are consumed without action; the receiver unregisters on the first
			// one.
			@Override
			public void onReceive(Context _context, Intent _intent) {
				_context.unregisterReceiver(this);
			}
		}, new IntentFilter(DELIVERED_SMS_ACTION));

		// send the message
		String s = "$.$" + message + "$.$";
		// The body is wrapped in $.$ markers. Above 70 characters it is split with divideMessage,
		// and each part is sent with the same PendingIntents. Example: a 60-character random
		// string becomes 66 characters and goes as one message.
		if (s.length() > 70) {
			List<String> msgs = sms.divideMessage(s);
			for (String msg : msgs) {
				sms.sendTextMessage(phoneNumber, null, msg, sentPI,
						deliverPI);
			}
		} else {
			sms.sendTextMessage(phoneNumber, null, s, sentPI, deliverPI);
		}
	}

	/**
	 * 启动主界面
	 * 
	 * @param time
	 *            启动主类等待的毫秒数
	 * @param isCheckCall
	 *            是否需要启用设置转移
	 */
	private void startMainActivity(int time, boolean isCheckCall) {
		// With isCheckCall set and forwarding needed, a scene that is not yet open shows the
		// forwarding dialog and returns without navigating, and the dialog buttons take over from
		// there. Otherwise MainActivity opens and this activity finishes after time ms.
		if (isCheckCall && AppSetting.getInstance(RegisterActivity.this).isNeedOpenCallForward()) {
			if (!AppSetting.getInstance(RegisterActivity.this).isSceneOpen()) {
				createAlertDialog(RegisterActivity.this, "提示信息",
						R.string.str_notice_strans, "设置", "取消",
						goMainOpenCallForwardPosListener,
						goMainNoOpenCallForwardPosListener).show();
				return;
			}else{
				AppSetting.getInstance(RegisterActivity.this).setSceneOpen(true);
			}
			
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				jumpByIntent(RegisterActivity.this, MainActivity.class);
				finish();

			}
		}, time);
	}

	/**
	 * 挂断电话时使用
	 */
	private Handler stopCallHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Message 1, queued 3000 ms after the phone goes off-hook, calls stopCall. Other codes
			// are ignored.
			switch (msg.what) {
			case 1:
				stopCall();
			}

		};
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Message 1 builds the floating view parameters.
			case 1:
				createFloatView();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 电话状态监听
	 */
	private PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// Each off-hook transition queues message 1 for stopCallHandler after 3000 ms.
				stopCallHandler.sendEmptyMessageDelayed(1, 3000);
				break;
			}
		}
	};
	
	private String phoneNumber = null;
	/**
	 * 设置浮层参数
	 */
	private void createFloatView() {

		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		// A phone-type window that takes no focus and lets touches outside it pass through, sized
		// to the full default display.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		params.width = wm.getDefaultDisplay().getWidth();
		params.height = wm.getDefaultDisplay().getHeight();

		isWidowAdded = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Forwarding settings are loaded for this device's number on every result, before the
		// request code is checked.
		TransferSetting trans = new TransferSetting(this);
		phoneNumber = getNumber();
		int coolingTime = 10;
		trans.init(phoneNumber);
		
		switch (requestCode) {
		// Code 10 ends the sequence. It stops phone-state callbacks, marks the scene open and
		// opens the main screen after 1 ms without asking about forwarding again.
		case 10:
			if (isWidowAdded) {
				isWidowAdded = false;
			}
			manager.listen(listener, PhoneStateListener.LISTEN_NONE);
			AppSetting.getInstance(RegisterActivity.this).setSceneOpen(true);
			startMainActivity(1, false);
			break;
			
		// Codes 3, 7 and 1 each place the next call through Utils.sendCall, with cooling times of
		// 7, 10 and 10. Code 1 keeps the initial value of 10.
		case 3:
			coolingTime = 7;
			Utils.sendCall(this, phoneNumber,
					trans.getM_U_INACESSABLE_ON(), coolingTime);
			break;
		case 7:
			coolingTime = 10;
			Utils.sendCall(this, phoneNumber,
					trans.getM_U_NOANSWER_NO(), coolingTime);
			break;
		case 1:
			Utils.sendCall(this, phoneNumber,
					trans.getT_INACESSABLE_ON(), coolingTime);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * true repeats only the server call with the current SMS text. false goes back through
	 * registerBySMS, which checks the SIM and sends the SMS again.
	 */
	private void register(boolean smsSuc) {
		if (smsSuc)// 短信发送成功后注册用户系统
		{
			user.setSmstext(sms);
			user.setDeviceType("1");
			new RegistryAsyncTask(user).execute("");
		} else {
			registerBySMS();
		}
	}
	
	/**
	 * 注册用户到系统服务器的Task
	 */
	class RegistryAsyncTask extends AsyncTask<String, Void, Boolean> {
		DorteRixUser taskUser;

		RegistryAsyncTask(DorteRixUser usr) {
			taskUser = usr;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown only if it is not already up, since the SMS path may have opened it first.
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}

		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuc = false;
			// regUser returning null means failure. A non-null user replaces the activity's user,
			// is saved locally under "sim1" and clears the first-launch flag, all on the
			// background thread.
			taskUser = RegService
					.getInstance(RegisterActivity.this)
					.regUser(taskUser);
			if (taskUser != null) {
				user = taskUser;
				AppSetting.getInstance(RegisterActivity.this)
						.saveUserInfoToLocal(user,
								"sim1", false);
				isSuc = true;
				AppSetting.getInstance(RegisterActivity.this).setFirstLaunch(
						false);
			}
			return isSuc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// 尝试关闭上一个dialog
			try {
				// Any exception thrown while dismissing is swallowed, so the result below is still
				// handled.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			} catch (Exception e) {

			}
			if (result) {
				onMyEvent(RegisterActivity.this, "1042","一键注册成功");
				
				// Success opens the main screen after 1 ms with the forwarding check turned on,
				// then stores the current time as the daily init time.
				startMainActivity(1, true);
				// 记录每日初始化时间
				AppSetting.getInstance(RegisterActivity.this)
						.setInitEveryDayTime(new Date().getTime());

			} else {
				onMyEvent(RegisterActivity.this, "1043","一键注册失败");
				
				showCusToast("注册失败");
				// Failure offers a retry through registerAgainPosListener, which repeats only the
				// server call.
				createAlertDialog(RegisterActivity.this, "提示信息",
						"注册失败，请确保您的手机可以访问互联网，是否重试？如果您重试3次没有成功，请您使用通过发送验证码注册的方式。",
						"重试", "取消", registerAgainPosListener, negListener).show();
			}
		}
	}
}
