/*
 * Handles phone-number login for either the first (sim1) or the second (sim2) number, chosen by
 * the boolean "num_two" extra on the launching intent. A click on the login button checks both
 * fields and starts LoginTask, which calls RegService off the main thread and, on success, updates
 * AppSetting. It then either opens MainActivity or first asks whether to set call forwarding or
 * the scene service. The dialog listeners and onActivityResult carry that flow on: forwarding
 * dials come back through onActivityResult, which dials the next code or finally opens
 * MainActivity. The last entered number is kept in a field because onActivityResult needs it after
 * the dialler returns.
 */
package cn.dorterix.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.service.RegService;

import java.util.Date;

import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.TransferSetting;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;
import mobi.lorvirio.tomato.restclient.util.Utils;

/**
 * 用来做登录界面的UI
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 电话号码
	 */
	private EditText phone_number;
	/**
	 * 密码
	 */
	private EditText scret;
	/**
	 * 登录
	 */
	private Button login;
	
	/**
	 * Set on each login click and read again by onActivityResult to rebuild TransferSetting and to
	 * pick the carrier; it stays null until the first click.
	 */
	private String number = null;
	private String scret_string = null;
	
	/**
	 * 场景服务设置
	 */
	private DialogInterface.OnClickListener setSim2SceneService = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Runs the sim2 scene-service setup for the number from getNumber2(); this dialog is
			// offered only after a successful sim2 login for which isNeedOpenCallForward2 is true.
			setSim2SceneService(getNumber2());
		}
	};
	
	/**
	 * 暂不设置第二号码场景
	 */
	private DialogInterface.OnClickListener notSetSim2SceneService = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Declining the sim2 setup still opens MainActivity in second-number mode, but it
			// finishes only this activity, whereas startMainActivity calls finishAll.
			AppSetting.getInstance(LoginActivity.this).setTokenDisable2(false);
			Intent MainI = new Intent(LoginActivity.this, MainActivity.class);
			MainI.putExtra("num_two", true);
			startActivity(MainI);
			finish();
		}
	};
	
	private DialogInterface.OnClickListener goMainOpenCallFarwordPosListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			// With two numbers registered the sim1 scene-service path is used; otherwise call
			// forwarding for the main number is dialled, and its results come back through
			// onActivityResult.
			if(isHaveRegisterTwoNumber()){
				setSim1SceneService(getNumber());
			}else{
				setCallForward(getNumber(), true);//开启场景服务
			}
		}
	};
	
    
	/**
	 * 运营商（是否是电信）
	 */
	boolean isTelcom = false;//是否电信
	/**
	 * 记录开启场景服务的点击次数
	 */
	private int stateCount =0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initListen();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		AppSetting.getInstance(LoginActivity.this).setJumpFlag(true);
	}

	public void onBackClick(View v) {
		finish();
	}
	/**
	 * 初始化控件
	 */
	public void initView() {
		phone_number = (EditText) findViewById(R.id.phone_number);
		scret = (EditText) findViewById(R.id.scret);
		login = (Button) findViewById(R.id.login);
		
	}
	/**
	 * 初始化监听器
	 */
	public void initListen() {
		login.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.login:

			 number = phone_number.getText().toString();
			 scret_string = scret.getText().toString();

			// Both fields must be non-empty. The sim2 branch also refuses the number already
			// returned by getNumber(), so one number cannot be logged in as both first and second.
			if (number != null && !"".equals(number)) {
				if (scret_string != null && !"".equals(scret_string)) {
					
					DorteRixUser user = new DorteRixUser();
					user.setPhoneNum(number);
					user.setUserPass(scret_string);
					if (getIntent().getBooleanExtra("num_two", false)) { 
						// 第二次注册
						if(number.equals(getNumber())){
							showCusToast("该号码已经登陆，请不要重新登陆");
						}else{
							new LoginTask(user, "sim2").execute("");
						}
						
					} else { 
						
						//第一次登录
						new LoginTask(user, "sim1").execute("");
					}
					
				} else {
					showCusToast("请输入你的密码");
				}
			} else {
				showCusToast("请输入电话号码");
			}

			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 跳转到主界面
	 * 
	 * @param delay
	 * @param isCheckCall
	 *            是否要检查来电转移,既判断来电转移是否需要设置
	 */
	private void startMainActivity(final int delay, boolean isCheckCall,
			final boolean num_two) {
		// Declining the forwarding prompt re-enters this method with isCheckCall false, so the
		// check is skipped and MainActivity opens after the same delay.
		DialogInterface.OnClickListener goMainNoOpenCallFarwordPosListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startMainActivity(delay, false, num_two);
			}
		};
		// A missing SIM only shows a toast; the method still goes on to the main screen.
		if (!Utils.isSimAvailable(LoginActivity.this)) {
			showCusToast("找不到你的sim卡");
		}
		
		// Only the sim1 login passes isCheckCall true. The prompt appears when forwarding is
		// needed and the scene is not yet open, and the return leaves navigation to the dialog
		// buttons.
		if (isCheckCall) {
			if (AppSetting.getInstance(LoginActivity.this)
					.isNeedOpenCallForward()) {
				if(!AppSetting.getInstance(LoginActivity.this).isSceneOpen()){
					createAlertDialog(
							LoginActivity.this,
							"提示信息",
							R.string.str_notice_strans,
							"设置",
							"取消",
							goMainOpenCallFarwordPosListener,
							goMainNoOpenCallFarwordPosListener).show();
					return;
				}else{
					AppSetting.getInstance(LoginActivity.this).setSceneOpen(true);
				}
			}

		}

		// The Handler binds to the calling thread's looper. Every caller here runs on the main
		// thread (onPostExecute, dialog clicks, onActivityResult), so the Runnable starts
		// activities on the UI thread; with delay 1 the jump comes after about a millisecond.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (num_two) { 
					// 第二次注册
					Intent startMain = new Intent(LoginActivity.this,
							MainActivity.class);
					startMain.putExtra("num_two", true);
					startActivity(startMain);

				} else {
					jumpByIntent(LoginActivity.this, MainActivity.class);

				}
				
				finishAll();
			}
		}, delay);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//在设置呼叫转移后跳转回来的事件处理
		super.onActivityResult(requestCode, resultCode, data);
		TransferSetting trans =new TransferSetting(LoginActivity.this);
		// number is the value from the latest login click; TransferSetting supplies the dial
		// strings used by the cases below.
		trans.init(number);
		//电话号码是否属于电信
		isTelcom = Utils.isTelecomByNumber(number);
		
			switch (requestCode) {
			case 40:

				 // This result closes the screen only when the stored click count is a multiple of
				 // 2 for a telecom number, or of 3 otherwise. For example, a count of 4 passes for
				 // telecom (4 % 2 == 0) but not for others (4 % 3 == 1), and 0 always passes.
				 stateCount = AppSetting.getInstance(LoginActivity.this).getSceneServiceClickCount();
				if (isTelcom) {
					 if(stateCount%2==0){
						 AppSetting.getInstance(LoginActivity.this).setSceneOpen2(true);
						 hideDialog();
						 jumpByIntent(LoginActivity.this, MainActivity.class);
						 finish();
					 };
					
				} else { 
					 if(stateCount%3==0){
						 AppSetting.getInstance(LoginActivity.this).setSceneOpen2(true);
						 hideDialog();
						 jumpByIntent(LoginActivity.this, MainActivity.class);
						 finish();
					 };
				}
				
				break;
				
			case 41:

				// Uses the same click-count gate as request 40, but marks the sim1 scene open with
				// setSceneOpen instead of setSceneOpen2.
				stateCount = AppSetting.getInstance(LoginActivity.this).getSceneServiceClickCount();
				if (isTelcom) {
					
					 if(stateCount%2==0){
						 AppSetting.getInstance(LoginActivity.this).setSceneOpen(true);
						 hideDialog();
						 jumpByIntent(LoginActivity.this, MainActivity.class);
						 finish();
					 };
				} else {
					
					if(stateCount%3==0){
						 AppSetting.getInstance(LoginActivity.this).setSceneOpen(true);
						 hideDialog();
						jumpByIntent(LoginActivity.this, MainActivity.class);
						 finish();
					 };
				}
				
				break;
				
			// The forwarding codes dialled by setCallForward (1 or 3) run on to request 10, as
			// in RegisterActivity and HandRegActivity.
			case 1:
				Utils.sendCall(this, number, trans.getT_INACESSABLE_ON(), 10);
				break;
			// Request 3 dials a code under request 7, whose result dials another under request 10,
			// so the trace is 3 → 7 → 10.
			case 3:
				Utils.sendCall(this, number, trans.getM_U_INACESSABLE_ON(), 7);
				break;
			case 7:
				Utils.sendCall(this, number, trans.getM_U_NOANSWER_NO(), 10);
				break;
			case 10:
				// Request 10 ends the chain: the scene is marked open and MainActivity opens with
				// isCheckCall false, so no second forwarding prompt appears.
				AppSetting.getInstance(LoginActivity.this).setSceneOpen(true);
				startMainActivity(1, false, false);
				break;

			default:
				break;
			}
	}

	/**
	 * Runs one user's login off the main thread; phoneType is "sim1" or "sim2", is passed to
	 * RegService and decides what happens after success.
	 */
	class LoginTask extends
			AsyncTask<String, Void, Boolean> {

		private DorteRixUser dorteRixUser;
		private String phoneType;

		LoginTask(DorteRixUser mUser, String phoneType) {
			this.dorteRixUser = mUser;
			this.phoneType = phoneType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showNetLoadingProgressDialog("正在登陆");
		};

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			
			// Any non-null reply from loginByScret counts as success. Only a sim1 login clears the
			// first-launch flag, so a sim2 login leaves it unchanged.
			if (RegService.getInstance(LoginActivity.this).loginByScret(
					dorteRixUser, phoneType) != null) {
				
				flag = true;
				if ("sim1".equalsIgnoreCase(this.phoneType)) {
					AppSetting.getInstance(LoginActivity.this).setFirstLaunch(
							false);
				}

			}

			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			hideNetLoadingProgressDialog();
			if (result) {
				showCusToast("登陆成功");
				
				// 重置获取验证码时间
				AppSetting.getInstance(LoginActivity.this).setGetCodeTime(0L);
				AppSetting.getInstance(LoginActivity.this).setInitEveryDayTime(
						new Date().getTime());
				
				// For sim2, the scene-service question is asked only when isNeedOpenCallForward2
				// is true; otherwise scene 2 is marked open and the main screen opens in
				// second-number mode.
				if ("sim2".equalsIgnoreCase(phoneType)) { // 登录的是第二个
					sendRegisterSim2SuccessBroadcast();
					if(AppSetting.getInstance(LoginActivity.this).isNeedOpenCallForward2()){
						createAlertDialog(
								LoginActivity.this,
								"提示信息",
								R.string.str_notice_setting_sim2_scene_service,
								"设置",
								"取消",
								setSim2SceneService,
								notSetSim2SceneService).show();
					}else{
						AppSetting.getInstance(LoginActivity.this).setSceneOpen2(true);
						startMainActivity(1, false, true);
					}
					
				} else { // 登录的第一个
					sendSceneChangeBroadcast();
					// For sim1, the stored registration number is cleared and startMainActivity
					// runs with the forwarding check enabled.
					AppSetting.getInstance(LoginActivity.this).setRegPhoneNumber("");
						startMainActivity(1, true, false);
				}

			} else {
				showCusToast("登陆失败");
			}
		}

	}
}
