/*
 * Shows the contacts who left voice mail for one of the user's registered numbers, with a two-tab
 * bar to switch between the first and second number when two are registered. onStart and each tab
 * click start getVoiceMailContactTask. It syncs the call list, reads the stored contacts, attaches
 * each contact's photo and name, then shows them through a fresh adapter. currIndex is the shared
 * state that picks which number, token and balance settings every task and the buy button use. The
 * buy button either asks for more balance or first offers a VIP purchase.
 */
package cn.dorterix.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.adapter.VoiceMailContactAdapter;
import cn.dorterix.service.ProductService;
import cn.dorterix.service.VoiceMailService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.context.SystemContext;
import mobi.lorvirio.tomato.restclient.dao.VoiceMsgDataDao;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;
import mobi.lorvirio.tomato.restclient.po.VoiceMsgContact;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class VoiceMsgContactActivity extends BaseActivity {

	private LinearLayout llSim1;
	private LinearLayout llSim2;
	private TextView tvSim1;
	private TextView tvSim2;
	private ImageView cursor;
	private TextView tvNumber1;
	private TextView tvNumber2;
	private LinearLayout llView;
	private LinearLayout llImage;
	private LinearLayout llSimBar;
	private Button btnBuyBalance;
	private TextView tvVmBalanceTip;
	private int bmpW;// 动画图片宽度  
	private ListView listview;
	private VoiceMailContactAdapter adapter;
	/**
	 * Replaced wholesale by each finished load task, and the item click listener indexes into it,
	 * so it always has to be the same list the current adapter shows.
	 */
	private ArrayList<VoiceMsgContact> voiceContactList = new ArrayList<VoiceMsgContact>();
	/**
	 * Static so VoiceMsgDetailActivity can read it: the item click listener sets it just before
	 * starting that activity, and it keeps the last tapped contact.
	 */
	public static VoiceMsgContact vmContact = null;
	private int offset = 0;// 动画图片偏移量
	/**
	 * 0 selects the first number's data and 1 the second's; only the two tab click listeners
	 * change it, so in single-number mode it stays 0.
	 */
	private int currIndex = 0;// 当前页卡编号	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voicemsg_contact);
		// Needs setContentView first, and it sets offset and bmpW, which the tab listeners'
		// animations use later.
		InitImageView();
		SystemContext.getInstance(this);
		listview = (ListView) findViewById(R.id.listVoiceMsgContact);
		// This adapter is not set on listview here, so the list stays empty until the first load
		// task's onPostExecute installs its own adapter.
		adapter = new VoiceMailContactAdapter(this, voiceContactList);
		listview.setOnItemClickListener(onListItemClick);		
		initViews();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Runs on every return to the screen, including back from the detail page, so the list is
		// reloaded for whichever tab is current.
		if(currIndex == 1){
			onMyEvent(this, "1412", "进入副卡语音信箱页面");
			new getVoiceMailContactTask(getNumber2(),getToken2(),"sim2").execute("");
		}else{
			onMyEvent(this, "141", "进入主卡语音信箱页面");
			new getVoiceMailContactTask(getNumber(),getToken(),"sim1").execute("");
		}
	}	

	private void initViews() {
		btnBuyBalance = (Button) findViewById(R.id.btnBuyVmNum);
		btnBuyBalance.setOnClickListener(onBuyVmBalanceClick);

		tvVmBalanceTip = (TextView) this
				.findViewById(R.id.tvVoiceMailBalanceTip);
		
		llSimBar = (LinearLayout) findViewById(R.id.llSimBar);
		llImage = (LinearLayout) findViewById(R.id.llImage);
		llView = (LinearLayout) findViewById(R.id.llView);
		llSim1 = (LinearLayout) findViewById(R.id.llSim1);
		llSim2 = (LinearLayout) findViewById(R.id.llSim2);

		// With one number the tab views stay hidden and get no listeners, so every task and
		// balance update uses the first-number settings.
		if (AppSetting.getInstance(this).haveRegTwoNumber()) {
			// 如果注册了两张卡,才显示sim1和sim2
			llSimBar.setVisibility(View.VISIBLE);
			llView.setVisibility(View.VISIBLE);
			llImage.setVisibility(View.VISIBLE);
			tvSim1 = (TextView) findViewById(R.id.tvSim1);
			tvSim2 = (TextView) findViewById(R.id.tvSim2);
			tvNumber1 = (TextView) findViewById(R.id.tvNumber1);
			tvNumber2 = (TextView) findViewById(R.id.tvNumber2);			
			tvNumber1.setText(AppSetting.getInstance(this).getPhoneNumber());
			tvNumber2.setText(AppSetting.getInstance(this).getPhoneNumber2());
			llSim1.setOnClickListener(onGetSim1DataOnClickListener);
			llSim2.setOnClickListener(onGetSim2DataOnClickListener);
		} else {
			llSimBar.setVisibility(View.GONE);
			llView.setVisibility(View.GONE);
			llImage.setVisibility(View.GONE);
		}
		updateVmBalanceTip();
	}

	/**
	 * Shows getVmTotalBalance as the total and getVmBalanceUsed as the remaining count; the buy
	 * button appears when that count is 10 or less, e.g. 10 shows it and 11 hides it.
	 */
	private void updateVmBalanceTip() {

		// 更新额度
		int left = AppSetting.getInstance(this).getVmBalanceUsed();
		String strText = String.format(Locale.CHINESE, "语音信箱额度%d条，剩余%d条",
				AppSetting.getInstance(this).getVmTotalBalance(), left);
		tvVmBalanceTip.setText(strText);
		
		if(left > 10){
			btnBuyBalance.setVisibility(Button.GONE);
		}
		else{
			btnBuyBalance.setVisibility(Button.VISIBLE);
		}
		
	}

	/**
	 * Same as updateVmBalanceTip but reads the second number's total and count, with the same
	 * threshold of 10.
	 */
	private void updateVmBalanceTip2() {
		
		int left = AppSetting.getInstance(this).getVmBalanceUsed2();
		
		// 更新额度
		String strText = String.format(Locale.CHINESE, "语音信箱额度%d条，剩余%d条",
				AppSetting.getInstance(this).getVmTotalBalance2(), left);
		tvVmBalanceTip.setText(strText);
		
		if(left > 10){
			btnBuyBalance.setVisibility(Button.GONE);
		}
		else{
			btnBuyBalance.setVisibility(Button.VISIBLE);
		}
		
	}

	@Override  
	public void onResume() {  
	    super.onResume(); 
	}  
	  
	@Override  
	public void onPause() {  
	    super.onPause();  
	}

	/**
	 * Buys VIP for the number and token it is given; phoneType names the card and decides which
	 * balance tip is refreshed afterwards.
	 */
	class BuyVipAsyncTask extends AsyncTask<String, Void, Boolean> {
		private String number;
		private String token;
		private String phoneType;
		DorteRixUser user;

		public BuyVipAsyncTask(String number, String mToken, String phoneType) {
			this.number = number;
			this.token = mToken;
			this.phoneType = phoneType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// A null user means the call failed; onPostExecute reads the user field itself rather
			// than result.
			user = ProductService.getInstance(VoiceMsgContactActivity.this)
					.buyVipService(number, token, phoneType);
			if (user != null)
				return true;
			else
				return false;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissNetLoadingDialog();
			// Runs whatever the outcome, before any user field is read.
			checkToken(phoneType);
			try{
			// The voice box setting depends only on vmFlag being "1", so it can be set even when
			// the purchase toast reports failure.
			if(user != null && "1".equals(user.getVmFlag())){
				AppSetting.getInstance(VoiceMsgContactActivity.this).setVoiceBoxe(true);
			}
			if (user != null && user.isVip()) {
				Toast.makeText(VoiceMsgContactActivity.this.getApplicationContext(),
						"购买成功", Toast.LENGTH_SHORT).show();
				AppSetting.getInstance(VoiceMsgContactActivity.this).setVipValue(true);
				// "sim2" refreshes the tip from the second number's settings; any other value uses
				// the first number's.
				if("sim2".equals(phoneType)){
					onMyEvent(VoiceMsgContactActivity.this, "161", "主卡获取跟多的语音信箱额度");
					updateVmBalanceTip2();
				}
				else{
					onMyEvent(VoiceMsgContactActivity.this, "1612", "副卡获取跟多的语音信箱额度");
					updateVmBalanceTip();
				}
			} else {
				Toast.makeText(VoiceMsgContactActivity.this.getApplicationContext(),
						"购买失败", Toast.LENGTH_SHORT).show();
			}
			}catch(Exception e){
				
			}
		}
	}

	/**
	 * Asks the server for more voice mail balance for one card, behind its own non-cancelable
	 * progress dialog instead of the shared loading dialog.
	 */
	class GetMoreVmBalanceAsyncTask extends AsyncTask<String, Void, Boolean> {
		private String mNumber;
		private String mWhichCard;
		private String token;
		ProgressDialog progressDialog;

		public GetMoreVmBalanceAsyncTask(String number, String token, String whichCard) {
			mNumber = number;
			mWhichCard = whichCard;
			this.token = token;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(VoiceMsgContactActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在加载...");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean ret = ProductService.getInstance(
					VoiceMsgContactActivity.this).getMoreVmBalance(mNumber,
					this.token,mWhichCard);
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				progressDialog.dismiss();
				if (result) {
					Toast.makeText(VoiceMsgContactActivity.this.getApplicationContext(),
							"获取成功", Toast.LENGTH_SHORT).show();
					AppSetting.getInstance(VoiceMsgContactActivity.this)
							.setVipValue(true);
					// Reads the first number's settings whatever mWhichCard was.
					updateVmBalanceTip();
				} else {
					Toast.makeText(VoiceMsgContactActivity.this.getApplicationContext(),
							"获取失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Loads the contact list for one number: it syncs from the server, then reads the local store
	 * and enriches the entries, all off the UI thread; only onPostExecute touches views and the
	 * activity's fields.
	 */
	class getVoiceMailContactTask extends AsyncTask<String, Void, Boolean> {
		private String mNumberType;
		private String mPhoneNumber;
		private String mToken;
		private ArrayList<VoiceMsgContact> contacts;
		public getVoiceMailContactTask(String phoneNumber,String token,String numberType){		
			this.mPhoneNumber = phoneNumber;
			this.mNumberType = numberType;
			this.mToken = token;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The sync's return value is not used; the list shown always comes from what
			// VoiceMsgDataDao then reads for this number.
			VoiceMailService.getInstance(VoiceMsgContactActivity.this)
					.getNewVoiceCallList(mPhoneNumber,mToken,mNumberType);

			VoiceMsgDataDao vmDao = new VoiceMsgDataDao(VoiceMsgContactActivity.this);

			// Read into a list of the task's own; the shown list stays as it is until onPostExecute.
			contacts = vmDao.getVoiceMsgContacts(mPhoneNumber);

			// A null or empty result skips the lookups, and contacts is passed on as it is.
			if (contacts != null && contacts.size() != 0) {
				for (int i = 0; i < contacts.size(); i++) {
					// Both lookups query the contacts provider once per entry, which is why this
					// loop runs in doInBackground.
					contacts.get(i).icon = getContactIcon(contacts
							.get(i).fromNumber);

					contacts.get(i).displayName = Utils.lookupPersonName(
							VoiceMsgContactActivity.this,
							contacts.get(i).fromNumber);
				}
			}
			// onPostExecute never reads this result, so returning null has no effect there.
			return null;
		}

		/**
		 * Finds the first contacts-provider row whose phone matches the number, takes its
		 * contact_id and opens that contact's photo stream; it returns null when nothing matches,
		 * and the stream is left open for the caller.
		 */
		private InputStream getContactIcon(String number) {
			InputStream stream = null;

			Uri uriNumber2Contacts = Uri
					.parse("content://com.android.contacts/data/phones/filter/"
							+ number);
			ContentResolver cr = getContentResolver();
			Cursor cursorCantacts = cr.query(uriNumber2Contacts, null, null, null,
					null);
			// moveToFirst is false for an empty cursor, so an unknown number leaves stream null.
			if (cursorCantacts != null && cursorCantacts.moveToFirst()) {
				Long contactID = cursorCantacts.getLong(cursorCantacts
						.getColumnIndex("contact_id"));

				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
						contactID);

				stream = ContactsContract.Contacts
						.openContactPhotoInputStream(cr, uri);
			}
			// The cursor is closed on both paths, but the photo stream opened from it stays open.
			if (cursorCantacts != null) {
				cursorCantacts.close();
			}
			return stream;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissNetLoadingDialog();
			checkToken(mNumberType);
			// Picks the balance tip for the current tab; the second tab also resets setVmNum2 to
			// 0.
			if (AppSetting.getInstance(VoiceMsgContactActivity.this).haveRegTwoNumber()) {
				if(currIndex == 0){
					updateVmBalanceTip();
				}else{
					AppSetting.getInstance(VoiceMsgContactActivity.this).setVmNum2(0);
					updateVmBalanceTip2();
				}
			} else {
				updateVmBalanceTip();
			}
			// Resets setVmNum to 0 after every load, whichever number was loaded.
			AppSetting.getInstance(VoiceMsgContactActivity.this).setVmNum(0);

			// A new adapter is built each time because voiceContactList now points to a different
			// list object; the old one is cleared and discarded.
			VoiceMsgContactActivity.this.voiceContactList.clear();
			voiceContactList = contacts;
			adapter = new VoiceMailContactAdapter(VoiceMsgContactActivity.this,
					voiceContactList);
			listview.setAdapter(adapter);
		}
	}

	/**
	 * Closes the screen and reports RESULT_CANCELED to the caller.
	 */
	public void onBackClick(View v) {
		this.setResult(RESULT_CANCELED);
		finish();
	}

	/***** 监听器 ****/
	private View.OnClickListener onBuyVmBalanceClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			//这里首先判断是否为VIP  不是VIP先去购买
			if (AppSetting.getInstance(VoiceMsgContactActivity.this).isVip()) {
				if (AppSetting.getInstance(VoiceMsgContactActivity.this)
						.haveRegTwoNumber()) {
					if (currIndex == 0) {
						new GetMoreVmBalanceAsyncTask(AppSetting.getInstance(
								VoiceMsgContactActivity.this).getPhoneNumber(),
								AppSetting.getInstance(VoiceMsgContactActivity.this).getToken(),
								"sim1").execute("");
					} else {
						new GetMoreVmBalanceAsyncTask(AppSetting.getInstance(
								VoiceMsgContactActivity.this).getPhoneNumber2(),
								AppSetting.getInstance(VoiceMsgContactActivity.this).getToken2(),
								"sim2").execute("");
					}
				} else {
					new GetMoreVmBalanceAsyncTask(AppSetting.getInstance(
							VoiceMsgContactActivity.this).getPhoneNumber(),
							AppSetting.getInstance(VoiceMsgContactActivity.this).getToken(),
							"sim1").execute("");
				}
			} else {
				new AlertDialog.Builder(VoiceMsgContactActivity.this)
						.setTitle("提示信息")
						.setMessage(R.string.buy_vip_tips)
						.setPositiveButton("购买",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// currIndex is read when "购买" is pressed, not when the
										// dialog was opened, so the purchase goes to the tab
										// current at that moment.
										if (AppSetting.getInstance(
												VoiceMsgContactActivity.this)
												.haveRegTwoNumber()) {
											if (currIndex == 0) {
												new BuyVipAsyncTask(
														AppSetting
																.getInstance(
																		VoiceMsgContactActivity.this)
																.getPhoneNumber(),
														AppSetting
																.getInstance(
																		VoiceMsgContactActivity.this)
																.getToken(),
														"sim1").execute("");
											} else {
												new BuyVipAsyncTask(
														AppSetting
																.getInstance(
																		VoiceMsgContactActivity.this)
																.getPhoneNumber2(),
														AppSetting
																.getInstance(
																		VoiceMsgContactActivity.this)
																.getToken2(),
																"sim2").execute("");
											}
										}else{
											new BuyVipAsyncTask(
													AppSetting
															.getInstance(
																	VoiceMsgContactActivity.this)
															.getPhoneNumber(),
													AppSetting
															.getInstance(
																	VoiceMsgContactActivity.this)
															.getToken(),
													"sim1").execute("");
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create().show();

			}
		}
	};
	
	private View.OnClickListener onGetSim1DataOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {	
			// The event is logged and the list reloaded even when the first tab is already
			// selected; only the animation depends on the switch.
			onMyEvent(VoiceMsgContactActivity.this, "141", "进入主卡语音信箱页面");
			if(currIndex == 1){
                // offset * 2 + bmpW is one tab's width. For a 720-pixel screen and a 120-pixel
                // cursor image, offset is 120, so the cursor slides back by 360 pixels, half the
                // screen.
                TranslateAnimation animation = new TranslateAnimation(  
                        offset * 2 + bmpW, 0, 0, 0);
                currIndex = 0;
				animation.setFillAfter(true);// True:图片停在动画结束位置  
		        animation.setDuration(300);
		        cursor.startAnimation(animation);
			}
			new getVoiceMailContactTask(getNumber(),getToken(),"sim1").execute("");
		}
	};
	private View.OnClickListener onGetSim2DataOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0){
			// Mirrors the first-tab listener but loads with the second number's number and token.
			onMyEvent(VoiceMsgContactActivity.this, "1412", "进入副卡语音信箱页面");
			if(currIndex == 0){
				// Ends one tab width to the right (360 in the 720-pixel example), which with
				// setFillAfter keeps the cursor under the second tab.
				TranslateAnimation animation = new TranslateAnimation(offset, offset * 2 + bmpW, 0, 0);
				currIndex = 1;
				animation.setFillAfter(true);// true:图片停在动画结束位置  
				animation.setDuration(300);
				cursor.startAnimation(animation);
			}
			new getVoiceMailContactTask(getNumber2(),getToken2(),"sim2").execute("");
		}
	};

	AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			Intent intent = new Intent(VoiceMsgContactActivity.this,
					VoiceMsgDetailActivity.class);
			// position indexes voiceContactList, which is the list the current adapter was built
			// from.
			vmContact = voiceContactList.get(position);
			startActivity(intent);
		}
	};
	

	/**
	 * 初始化动画  
	 */  
	private void InitImageView() {  
	    // Positions the tab cursor image: offset centers an image of width bmpW inside half the
	    // screen width.
	    cursor = (ImageView) findViewById(R.id.cursor);  
	    bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)  
	            .getWidth();// 获取图片宽度  
	    DisplayMetrics dm = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(dm);  
	    int screenW = dm.widthPixels;// 获取分辨率宽度  
	    // Example: with a 720-pixel screen and a 120-pixel image, (360 - 120) / 2 = 120, so the
	    // cursor spans pixels 120 to 240 of the left half.
	    offset = (screenW / 2 - bmpW) / 2;// 计算偏移量  
	    Matrix matrix = new Matrix();  
	    matrix.postTranslate(offset, 0);  
	    // The offset is applied as a matrix on the image, so the tab animations move the view on
	    // top of this starting shift.
	    cursor.setImageMatrix(matrix);// 设置动画初始位置  
	}  
	
	

}
