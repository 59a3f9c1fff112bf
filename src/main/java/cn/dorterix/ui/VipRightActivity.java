/*
 * Lists the permissions of the user's group for one SIM, chosen by the "num_two" intent extra, and
 * offers a button that cancels the group membership. onCreate attaches an adapter to an empty
 * list, then starts GetUserGroup, which fetches the user through RegService and hands the group's
 * permission list to the adapter. onResume shows btnFunc only when AppSetting allows logout for
 * that SIM, and pressing it goes through a confirm dialog to LogoutGroupTask. UnSubscribeTask
 * calls OrderService.unsubscribe and, on a non-null response, relabels and disables btnFunc.
 */
package cn.dorterix.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.adapter.VipRightAdapter;
import cn.dorterix.service.RegService;

import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.exception.DorteRixClientServiceException;
import mobi.lorvirio.tomato.restclient.po.DorteRixGroupPerMapInfo;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestResponse;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;
import mobi.lorvirio.tomato.restclient.service.OrderService;

public class VipRightActivity extends BaseActivity implements View.OnClickListener{
	
	private LinearLayout llChargeUser;
	/**
	 * Starts empty so the adapter has a list before the fetch finishes; GetUserGroup later
	 * replaces this reference with the fetched list.
	 */
	private List<DorteRixGroupPerMapInfo> perList = new ArrayList<DorteRixGroupPerMapInfo>();
	private VipRightAdapter vipAdapter;
	private ListView listview;
	private Button btnBack,btnFunc;
	/**
	 * Set from the intent in onCreate; the other methods read the extra directly.
	 */
	private boolean num_two = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_right);
		num_two = getIntent().getBooleanExtra("num_two", false);
		onMyEvent(this, "360", "进入Vip权限界面");
		initView();
		initListener();
		// The list is fetched once per creation of the activity and is not reloaded on resume.
		if(this.getIntent().getBooleanExtra("num_two", false)){
			new GetUserGroup(getNumber2(), getToken2(), "sim2").execute("");
		}else{
			new GetUserGroup(getNumber(), getToken(), "sim1").execute("");
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume so the button follows the stored logout flag after the user
		// returns from other screens.
		if(this.getIntent().getBooleanExtra("num_two", false)){
			if(AppSetting.getInstance(this).isCanLogoutGroup2()){
				btnFunc.setVisibility(View.VISIBLE);
			}else{
				btnFunc.setVisibility(View.GONE);
			}
		}else{
			if(AppSetting.getInstance(this).isCanLogoutGroup()){
				btnFunc.setVisibility(View.VISIBLE);
			}else{
				btnFunc.setVisibility(View.GONE);
			}
		}
	}
	
	public void initView(){
		btnBack = (Button) findViewById(R.id.btnBack);
		listview = (ListView) findViewById(R.id.listview);
		btnFunc = (Button) findViewById(R.id.btnFunc);
		llChargeUser = (LinearLayout) findViewById(R.id.llChargeUser);
		// The adapter is given the initial empty list; later data reaches it through setItems.
		vipAdapter = new VipRightAdapter(this, perList);
		listview.setAdapter(vipAdapter);
	}

	public void initListener(){
		btnBack.setOnClickListener(this);
		btnFunc.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnFunc:
			// Logout only starts when the stored flag for the chosen SIM allows it.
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
		}
	}
	
	/**
	 * Nothing is sent until the user confirms; the positive listener captures the arguments and
	 * starts LogoutGroupTask.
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
	 * Fetches the user for one SIM and fills the list with the group's permissions, with a loading
	 * dialog shown until onPostExecute.
	 */
	class GetUserGroup extends AsyncTask<String, Void, Boolean> {
		private String phoneNumber;
		private String token;
		private DorteRixUser respUser;
		private String phoneType;
		
		public GetUserGroup(String phoneNumber,String token,String phoneType) {
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
		}

		@Override
		protected void onPreExecute() {
			showNetLoadingDialog();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// A non-null user is the only success signal; respUser stays on the task for
			// onPostExecute to read.
			respUser = RegService.getInstance(VipRightActivity.this).getUserInfoByNumber(phoneNumber, token, phoneType);
			if(respUser!=null){flag=true;}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissNetLoadingDialog();
			// checkToken runs on both success and failure, before the result is examined.
			checkToken(phoneType);
			if (!result) {
				showCusToast("获取vip权限失败");
			} else {
				// If reading the group's permission list throws, the exception is printed, perList
				// keeps its earlier contents and the adapter is refreshed with those.
				try{
					perList = respUser.getGroupInfo().getPerInfoList();
				}catch(Exception e){
					e.printStackTrace();
				}
				vipAdapter.setItems(perList);
				vipAdapter.notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * Sends an unsubscribe request through OrderService for one SIM and updates btnFunc from the
	 * response.
	 */
	class UnSubscribeTask extends AsyncTask<String, Void, DorteRixRestResponse> {
		private String phoneNumber;
		private String token;
		private String phoneType;
		public UnSubscribeTask(String phoneNumber,String token,String phoneType) {
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
		}

		@Override
		protected void onPreExecute() {
			showNetLoadingDialog();
			super.onPreExecute();
		}

		@Override
		protected DorteRixRestResponse doInBackground(String... params) {
			DorteRixRestResponse resp = null;
			OrderService orderService = new OrderService(VipRightActivity.this);
			try {
				resp = orderService.unsubscribe(phoneNumber, token, phoneType);
			} catch (DorteRixClientServiceException e) {
				e.printStackTrace();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(DorteRixRestResponse result) {
			dismissNetLoadingDialog();
			checkToken(phoneType);
			if (result==null) {
				showCusToast("退订失败");
			} else {
				// After a non-null response the button is relabelled and disabled, so a second
				// request cannot be sent from it.
				btnFunc.setText("已退订");
				btnFunc.setEnabled(false);
			}
		}

	}
	
	/**
	 * Same flow as the logout task in UserInfoActivity: background call to RegService.logoutGroup,
	 * then a per-SIM reset on success.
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
			boolean flag = RegService.getInstance(VipRightActivity.this).logoutGroup(phoneNumber,token,phoneType);
			return flag;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			hideNetLoadingProgressDialog();
			if(result){
				showCusToast("取消成功");
				// Any phoneType other than "sim2" resets the main number's info.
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

}
