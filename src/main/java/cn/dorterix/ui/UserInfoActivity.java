/*
 * Shows the account page for one of two SIM numbers, chosen by the boolean intent extra "num_two"
 * (absent or false means the main number). Views are looked up and click listeners attached once
 * in onCreate. Every onResume rereads AppSetting through initStatu, so changes made in
 * BindingActivity or VipRightActivity appear on return. A click either opens one of those screens,
 * passing "num_two" on when it is set, or starts one of two AsyncTasks. LogoutGroupTask runs after
 * a confirm dialog, calls RegService.logoutGroup and then initSim2Info or initSim1Info(true);
 * RefreshUserInfo reloads user info and redraws only the email status line.
 */
package cn.dorterix.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.service.RegService;

import mobi.lorvirio.tomato.restclient.config.AppSetting;

/**
*
* 我的中心页
*
*/
public class UserInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private LinearLayout llEndDate,llBindEmail,llSetScret,llUserRight,llLogout;
	private TextView tvEmailNumber,tvEmailAction,tvSetScret,tvUserType,tvEndDate,tvSim,tvEmailStatu,tvPhoneNumber,tvWxinNumber,tvWxinAction,tvWxinStatu;
	/**
	 * Rotation loaded once in onCreate and played on the refresh icon only while RefreshUserInfo
	 * is running.
	 */
	private Animation anim = null;
	private View divider;
	/**
	 * Copy of the "num_two" extra set by initStatu; onClick reads the intent again instead of this
	 * field, which gives the same value.
	 */
	private boolean isSim2 = false;
	private ImageView refresh_email_statu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		anim =  AnimationUtils.loadAnimation(this, R.anim.rotate_loading);
		initView();
		initListening();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reading state here rather than in onCreate lets the page pick up password, email or
		// group changes made in the screens it opens.
		initStatu();
	}
	
	public void onBackClick(View v){
		this.finish();
	}
	
	//初始化页面
	public void initView(){
		tvSim = (TextView) findViewById(R.id.tvSim);
		tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
		tvUserType = (TextView) findViewById(R.id.tvUserType);
		llEndDate = (LinearLayout) findViewById(R.id.llEndDate);
		tvEndDate = (TextView) findViewById(R.id.tvEndDate);
		llBindEmail = (LinearLayout) findViewById(R.id.llBindEmail);
		tvEmailNumber = (TextView) findViewById(R.id.tvEmailNumber);
		tvEmailAction = (TextView) findViewById(R.id.tvEmailAction);
		tvEmailStatu = (TextView) findViewById(R.id.tvEmailStatu);
		llSetScret  = (LinearLayout) findViewById(R.id.llSetScret);
		tvSetScret = (TextView)findViewById(R.id.tvSetScret);
		llUserRight = (LinearLayout) findViewById(R.id.llUserRight);
		llLogout = (LinearLayout) findViewById(R.id.llLogout);
		divider = findViewById(R.id.divider);
		refresh_email_statu = (ImageView)findViewById(R.id.refresh_email_statu);
	}
	
	//初始化监听
	public void initListening(){
		llBindEmail.setOnClickListener(this);
		llSetScret.setOnClickListener(this);
		llUserRight.setOnClickListener(this);
		llLogout.setOnClickListener(this);
		refresh_email_statu.setOnClickListener(this);
	}
	
	public void initStatu(){
		// The extra is absent when the page is opened for the main number, so the default false
		// selects the getters without the 2 suffix.
		isSim2 = this.getIntent().getBooleanExtra("num_two", false);
		// The two branches differ only in the label, the number and which AppSetting getters they
		// call (those ending in 2 belong to the second SIM), so a change to one branch usually
		// needs the same change in the other.
		if(isSim2){
			tvSim.setText("手机号(副卡)");
			tvPhoneNumber.setText(""+getNumber2());
			tvUserType.setText(AppSetting.getInstance(this).getGroupName2());
			//VIP用户到期时间
			if(AppSetting.getInstance(UserInfoActivity.this).isVip2()){
				// The expiry row needs a VIP user and a non-null date; the text before the first
				// '-' is parsed as the year, so a value starting "2037-" shows the full string,
				// while one starting "2040-" hides the row, as does any year of 2038 or more.
				String expDate = AppSetting.getInstance(UserInfoActivity.this).getVipExpDate2();
				if(expDate==null){
					llEndDate.setVisibility(View.GONE);
				}else{
					llEndDate.setVisibility(View.VISIBLE);
					int index = expDate.indexOf("-");
					if(index!=-1){
						int year = Integer.parseInt(expDate.substring(0, expDate.indexOf("-")));
						if(year>=2038){
							llEndDate.setVisibility(View.GONE);
						}else{
							llEndDate.setVisibility(View.VISIBLE);
							tvEndDate.setText(""+expDate);
						}
					}
				}
			}else{
				llEndDate.setVisibility(View.GONE);
			}
			//判断用户能否取消通讯助理
			if(AppSetting.getInstance(UserInfoActivity.this).isCanLogoutGroup2()){
				divider.setVisibility(View.VISIBLE);
				llLogout.setVisibility(View.VISIBLE);
			}else{
				divider.setVisibility(View.GONE);
				llLogout.setVisibility(View.GONE);
			}
			
			//判断用户是否绑定密码
			if(AppSetting.getInstance(UserInfoActivity.this).isBindPass2()){
				tvSetScret.setText("修改密码");
			}else{
				tvSetScret.setText("绑定密码");
			}
			
			//判断是否绑定邮箱,
			String email = AppSetting.getInstance(this).getBindEmail2();
			// Null and empty are both treated as no bound email.
			if(email==null||"".equals(email)){
				tvEmailNumber.setText("邮箱账号");
				tvEmailAction.setText("绑定邮箱");
			}else{
				// A stored email can carry the marker "status_checking" while verification is
				// pending; everything from the marker on is cut off for display, so
				// "Xstatus_checking" shows as "X".
				if(email.indexOf("status_checking")==-1){
					tvEmailNumber.setText(""+email);
				}else{
					tvEmailNumber.setText(""+email.substring(0, email.indexOf("status_checking")));
				}
				tvEmailAction.setText("重新绑定");
			}
			//判断邮箱状态
			if(email!=null && !"".equals(email)){
				if(email.endsWith("status_checking")){
					tvEmailStatu.setText("邮箱状态:正在验证");
				}else{
					tvEmailStatu.setText("邮箱状态:已激活");
				}
			}else{
				tvEmailStatu.setText("邮箱状态:未激活");
			}
		}else{
			
			// Same steps as the second-SIM branch, using the main number and the getters without
			// the 2 suffix.
			tvSim.setText("手机号(主卡)");
			tvPhoneNumber.setText(""+getNumber());
			tvUserType.setText(AppSetting.getInstance(this).getGroupName());
			//VIP用户到期时间
			if(AppSetting.getInstance(UserInfoActivity.this).isVip()){
				String expDate = AppSetting.getInstance(UserInfoActivity.this).getVipExpDate();
				if(expDate==null){
					llEndDate.setVisibility(View.GONE);
				}else{
					llEndDate.setVisibility(View.VISIBLE);
					int index = expDate.indexOf("-");
					if(index!=-1){
						int year = Integer.parseInt(expDate.substring(0, expDate.indexOf("-")));
						if(year>=2038){
							llEndDate.setVisibility(View.GONE);
						}else{
							llEndDate.setVisibility(View.VISIBLE);
							tvEndDate.setText(""+expDate);
						}
					}
				}
			}else{
				llEndDate.setVisibility(View.GONE);
			}
			//判断用户能否取消通讯助理
			if(AppSetting.getInstance(UserInfoActivity.this).isCanLogoutGroup()){
				divider.setVisibility(View.VISIBLE);
				llLogout.setVisibility(View.VISIBLE);
			}else{
				divider.setVisibility(View.GONE);
				llLogout.setVisibility(View.GONE);
			}
			
			//判断用户是否绑定密码
			if(AppSetting.getInstance(UserInfoActivity.this).isBindPass()){
				tvSetScret.setText("修改密码");
			}else{
				tvSetScret.setText("绑定密码");
			}
			
			//判断是否绑定邮箱,
			String email = AppSetting.getInstance(this).getBindEmail();
			if(email==null||"".equals(email)){
				tvEmailNumber.setText("邮箱账号");
				tvEmailAction.setText("绑定邮箱");
			}else{
				//判断是否正在验证邮箱
				if(email.indexOf("status_checking")==-1){
					tvEmailNumber.setText(""+email);
				}else{
					tvEmailNumber.setText(""+email.substring(0, email.indexOf("status_checking")));
				}
				tvEmailAction.setText("重新绑定");
			}
			if(email!=null && !"".equals(email)){
				if(email.endsWith("status_checking")){
					tvEmailStatu.setText("邮箱状态:正在验证");
				}else{
					tvEmailStatu.setText("邮箱状态:已激活");
				}
			}else{
				tvEmailStatu.setText("邮箱状态:未激活");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.llBindEmail:
			// Binding an email opens BindingActivity with EMAIL_TYPE; the "num_two" extra is
			// passed on only for the second SIM, so BindingActivity sees false for the main
			// number.
			if(this.getIntent().getBooleanExtra("num_two", false)){
				Intent intentB = new Intent(this,BindingActivity.class);
				intentB.putExtra("num_two", true);
				intentB.putExtra("actionType", BindingActivity.EMAIL_TYPE);
				this.startActivity(intentB);
			}else{
				Intent intentB = new Intent(this,BindingActivity.class);
				intentB.putExtra("actionType", BindingActivity.EMAIL_TYPE);
				this.startActivity(intentB);
			}
			break;	
		case R.id.llSetScret:
			// The same row binds a new password (BPASS_TYPE) or changes an existing one
			// (UPASS_TYPE), decided by the stored flag at the moment of the click, not by the
			// label text.
			if(this.getIntent().getBooleanExtra("num_two", false)){
				if(AppSetting.getInstance(this).isBindPass2()){
					Intent intentM = new Intent(this,BindingActivity.class);
					intentM.putExtra("num_two", true);
					intentM.putExtra("actionType", BindingActivity.UPASS_TYPE);
					this.startActivity(intentM);
				}else{
					Intent intentB = new Intent(this,BindingActivity.class);
					intentB.putExtra("num_two", true);
					intentB.putExtra("actionType", BindingActivity.BPASS_TYPE);
					this.startActivity(intentB);
				}
			}else{
				if(AppSetting.getInstance(this).isBindPass()){
					Intent intentM = new Intent(this,BindingActivity.class);
					intentM.putExtra("actionType", BindingActivity.UPASS_TYPE);
					this.startActivity(intentM);
				}else{
					Intent intent = new Intent(this,BindingActivity.class);
					intent.putExtra("actionType", BindingActivity.BPASS_TYPE);
					this.startActivity(intent);
				}
			}
			break;
		case R.id.llUserRight:
			if(this.getIntent().getBooleanExtra("num_two", false)){
				Intent intent = new Intent(this,VipRightActivity.class);
				intent.putExtra("num_two", true);
				this.startActivity(intent);
			}else{
				// For the main number the BaseActivity helper jumpByIntent is used, and no
				// "num_two" extra is added here.
				this.jumpByIntent(this, VipRightActivity.class);
			}
			break;
		case R.id.llLogout:
			// Logout is only started when the stored flag allows it; otherwise the click does
			// nothing, even if the row is still visible.
			if(this.getIntent().getBooleanExtra("num_two", false)){
				if(AppSetting.getInstance(this).isCanLogoutGroup2()){
					logoutGroup(getNumber2(), getToken2(), "sim2");
				}
			}else{
				if(AppSetting.getInstance(this).isCanLogoutGroup()){
					logoutGroup(getNumber(), getToken(), "sim1");
				}
			}
			break;
		case R.id.refresh_email_statu:
			if(this.getIntent().getBooleanExtra("num_two", false)){
				// The string passed to execute is not read by doInBackground; the task gets its
				// number, token and SIM tag from the constructor.
				new RefreshUserInfo(getNumber2(),getToken2(),"sim2").execute("");
			}else{
				new RefreshUserInfo(getNumber(),getToken(),"sim1").execute("");
			}
			break;
		}
	}
	
	/**
	 * Nothing is sent until the user confirms; the positive listener captures the three arguments
	 * and starts LogoutGroupTask, and the cancel button has no listener.
	 */
	public void logoutGroup(final String phoneNumber,final String token,final String phoneType){
		final DialogInterface.OnClickListener logoutGroupPosListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new LogoutGroupTask(phoneNumber,token,phoneType).execute("");
			}
		};
		this.createAlertDialog(this, "提示信息", "取消通讯助理会注销你的所有本地信息，需要从新登陆，请确定是否取消通讯助理", "确定", "取消", logoutGroupPosListener, null).show();
	}
	
	/**
	 * Calls RegService.logoutGroup on a background thread, with the progress dialog shown in
	 * onPreExecute and hidden in onPostExecute on the UI thread.
	 */
	class LogoutGroupTask extends AsyncTask<String, String, Boolean>{
		private String phoneNumber;
		private String token;
		private String phoneType;

		public LogoutGroupTask(String phoenNumber,String token,String phoneType){
			this.phoneNumber = phoenNumber;
			this.token = token;
			this.phoneType = phoneType;
		}
	
		@Override
		protected void onPreExecute() {
			showNetLoadingProgressDialog("正在取消通讯助理");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = RegService.getInstance(UserInfoActivity.this).logoutGroup(phoneNumber,token,phoneType);
			return flag;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			hideNetLoadingProgressDialog();
			if(result){
				showCusToast("取消成功");
				// Any phoneType other than "sim2" is treated as the main number, and that reset is
				// called with true.
				if("sim2".equals(phoneType)){
					initSim2Info();
				}else{
					initSim1Info(true);
				}
			}else{
				showCusToast("取消失败");
			}
		}
	}
	
	/**
	 * Refreshes the email status for one SIM while the refresh icon spins, leaving the rest of the
	 * page as it is.
	 */
	class RefreshUserInfo extends AsyncTask<String,Void,Boolean>{

		private String phoneNumber;
		private String token;
		private String phoneType;
		
		public RefreshUserInfo(String phoneNumber,String token,String phoneType){
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			refresh_email_statu.startAnimation(anim);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Success only means initUserBaseInfoEveryDay returned non-null; onPostExecute then
			// rereads the email from AppSetting rather than using the returned object.
			if(RegService.getInstance(UserInfoActivity.this).initUserBaseInfoEveryDay(phoneNumber, token, phoneType)!=null){
				flag = true;
			}
			return flag;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The animation stops whether or not the refresh worked; on failure the status text is
			// left unchanged.
			refresh_email_statu.clearAnimation();
			if(result){
				// Same three-way status rule as initStatu: null or empty means not activated, a
				// trailing marker means verifying, anything else means activated.
				if("sim2".equals(phoneType)){
					String email = AppSetting.getInstance(UserInfoActivity.this).getBindEmail2();
					if(email!=null && !"".equals(email)){
						if(email.endsWith("status_checking")){
							tvEmailStatu.setText("邮箱状态:正在验证");
						}else{
							tvEmailStatu.setText("邮箱状态:已激活");
						}
					}else{
						tvEmailStatu.setText("邮箱状态:未激活");
					}
				}else{
					String email = AppSetting.getInstance(UserInfoActivity.this).getBindEmail();
					if(email!=null && !"".equals(email)){
						if(email.endsWith("status_checking")){
							tvEmailStatu.setText("邮箱状态:正在验证");
						}else{
							tvEmailStatu.setText("邮箱状态:已激活");
						}
					}else{
						tvEmailStatu.setText("邮箱状态:未激活");
					}
				}
			}
			
			
		}
		
	}
}
