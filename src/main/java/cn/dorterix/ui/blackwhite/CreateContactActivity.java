/*
 * Adds one phone number to the black list, the white list or the VIP numbers. The "type" extra
 * picks the mode: 0 for black, 1 for white, 2 for VIP. For black and white, saveContact asks
 * BlackWhiteService whether the number is already in either list, then warns, asks before moving
 * it across, or inserts it directly. The insert, or the delete followed by an insert, runs in an
 * AsyncTask that shows a blocking progress dialog and finishes with RESULT_OK on success. In VIP
 * mode nothing is stored here: the number is appended to a comma-separated list returned to the
 * caller in the result intent.
 */
package cn.dorterix.ui.blackwhite;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.service.BlackWhiteService;
import cn.dorterix.service.SceneService;

import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.ContactItemData;

public class CreateContactActivity extends BaseActivity implements View.OnClickListener{
	private EditText etName;
	private EditText etPhoneNumber;
	private Button btnSave;
	private Button btnBack;
	/**
	 * Every branch in saveContact and both tasks key off this mode from the "type" extra.
	 */
	private int currentType = 0;
	/**
	 * Comma-separated numbers passed in by the caller for VIP mode; saveContact appends the new
	 * number and returns the whole string as "vipNumbers".
	 */
	private String vipNames ="";
	/**
	 * The VIP numbers already stored for phoneNumber and those in vipNames, joined by a comma;
	 * used only for the duplicate check in saveContact.
	 */
	private String savedVipNumbers = "";
	private String phoneNumber="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		currentType = getIntent().getIntExtra("type", 0);// 获得当前类型
		if(currentType == 2){
			vipNames = getIntent().getStringExtra("vipNames");
			phoneNumber = getIntent().getStringExtra("phoneNumber");
			// Example: stored numbers "111,222" and vipNames "333" give "111,222,333"; with empty
			// vipNames the result ends in a comma, which the comma-wrapped search in saveContact
			// tolerates.
			savedVipNumbers =new StringBuilder(String.valueOf(SceneService.getInstance(this).getAllVipNumber(phoneNumber))).append(",").append(vipNames).toString();
		}
		setContentView(R.layout.activity_create_contact);
		registerView();
		initListener();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// Back reports RESULT_CANCELED so the caller can tell that nothing was added.
			setResult(RESULT_CANCELED);
			this.finish();
			break;
		case R.id.btnSave:
			saveContact();		
			break;
		}
	}

	private void registerView() {
		etName = (EditText)findViewById(R.id.etName);
		etPhoneNumber = (EditText)findViewById(R.id.etPhoneNumber);
		btnSave = (Button)findViewById(R.id.btnSave);
		btnBack = (Button)findViewById(R.id.btnBack);
	}
	
	private void initListener() {
		btnSave.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}
	
	/**
	 * Inserts the new entry in the background without deleting anything first; used when the
	 * number is in neither list.
	 */
	class AddDatasAsyncTask extends AsyncTask<String, Void, Boolean>{
		List<ContactItemData> nameDatas;
		ProgressDialog progressDialog ;
		
		AddDatasAsyncTask(  List<ContactItemData> datas){
			this.nameDatas = datas;
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(CreateContactActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("添加...");
			progressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean isBlack = false;
			if(currentType == 0){
				isBlack = true;
			}
			
			boolean success = BlackWhiteService.getInstance(CreateContactActivity.this).insertDatas(nameDatas, isBlack,getNumber(),getToken(),"sim1");
			
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try{
				progressDialog.dismiss();
				// On failure the activity stays open with the typed values, so the user can press
				// save again.
				if (result) {
					setResult(RESULT_OK);
					Toast.makeText(CreateContactActivity.this, "添加成功!", Toast.LENGTH_LONG)
							.show();
				CreateContactActivity.this.finish();
				}else{
					Toast.makeText(CreateContactActivity.this, "添加失败!", Toast.LENGTH_LONG)
					.show();
				}
			}catch (Exception e) {
				
			}
		}		
	}
	
	/**
	 * Runs a delete and then, only if the delete succeeded, an insert; used when the user confirms
	 * moving a number from one list to the other.
	 */
	class DelAndAddDatasAsyncTask extends AsyncTask<String, Void, Boolean>{
		List<ContactItemData> nameDatas;
		ProgressDialog progressDialog ;
		ContactItemData delData;
		DelAndAddDatasAsyncTask(  List<ContactItemData> datas, ContactItemData delData){
			this.nameDatas = datas;
			this.delData = delData;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(CreateContactActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("添加...");
			progressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = BlackWhiteService.getInstance(CreateContactActivity.this).delDatas(nameDatas, currentType == 1, getNumber(), getToken(), "sim1");
			// If the delete fails, the insert is skipped and false is returned, so the failure
			// toast is shown.
			if(success){
				boolean isBlack = false;
				if(currentType == 0){
					isBlack = true;
				}

				success = BlackWhiteService.getInstance(CreateContactActivity.this).insertDatas(nameDatas, isBlack,getNumber(),getToken(),"sim1");
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try{
				progressDialog.dismiss();
				if (result) {
					setResult(RESULT_OK);
					Toast.makeText(CreateContactActivity.this, "添加成功!", Toast.LENGTH_LONG)
							.show();
					
					CreateContactActivity.this.finish();
				}else{
					Toast.makeText(CreateContactActivity.this, "添加失败!", Toast.LENGTH_LONG)
					.show();
				}
			}catch (Exception e) {
				
			}
		}		
	}
	
	/**
	 * 保存联系人
	 */
	public void saveContact(){

		final String strNum = etPhoneNumber.getText().toString().trim();
		
		// The number is trimmed first, so input of only spaces counts as empty and brings up the
		// prompt.
		if (strNum.equals("")) {
			createAlertDialog(CreateContactActivity.this,
					"提示信息", "请输入电话号码", "确定", null, negListener,
					null).show();
			return;
		}
		
		final ContactItemData data = new ContactItemData();
		data.isBlack = currentType == 0;// 如果为0则是黑名单
		data.isWhite = currentType == 1;// 如果为1则是白名单
		data.number = strNum;
		String contactName = etName.getText().toString();
		// The name is not trimmed, so only a fully empty field gets the placeholder name.
		if("".equals(contactName)){
			contactName="未命名";
		}
		data.name   =contactName;
		
		final List<ContactItemData> nameDatas = new ArrayList<ContactItemData>();
		nameDatas.add(data);
		
		if(currentType==2){
			// Wrapping both sides in commas matches whole entries only: with savedVipNumbers
			// "111,222", the number "22" searches for ",22," in ",111,222," and is not found, so
			// it is added.
			if((","+savedVipNumbers+",").indexOf(","+strNum+",")==-1){
				if(!vipNames.equals("")){
					vipNames = new StringBuilder(vipNames).append(",").append(strNum).toString();
				}else{
					vipNames = strNum;
				}
				Intent intent = new Intent();
				intent.putExtra("vipNumbers",vipNames);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				CreateContactActivity.this.showCusToast("你已经设置该号码为你的群组了");
			}
		}else if(BlackWhiteService.getInstance(CreateContactActivity.this).isBlack(strNum)){//如果为黑名单				
			if(currentType == 0){//向黑名单中添加已经存在于黑白名单中给出提示
				createAlertDialog(CreateContactActivity.this,
						"提示信息", "黑名单里已包含此电话", "确定", null, negListener,
						null).show();
			}else{//向白名单中添加提示是否删除黑名单中项
				DialogInterface.OnClickListener  addToBlackPosListener =new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Confirming moves the number: the task deletes the entry and then
						// reinserts it as the current list type.
						new DelAndAddDatasAsyncTask ( nameDatas,data).execute("");
					}					
				};
				createAlertDialog(CreateContactActivity.this,
						"提示信息", "黑名单里已包含此电话,是否删除黑名单中项", "确定", "取消", addToBlackPosListener, negListener).show();
			}
		}else if(BlackWhiteService.getInstance(CreateContactActivity.this).isWhite(strNum)){// 如果是白名单中
			if(currentType == 1){//向白名单中添加已经存在于黑白名单中给出提示
				createAlertDialog(CreateContactActivity.this,
						"提示信息", "白名单里已包含此电话", "确定", null, negListener,
						null).show();
			}else{//向黑名单中添加提示是否删除白名单中项
				DialogInterface.OnClickListener  addToWritePosListener =new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						new DelAndAddDatasAsyncTask ( nameDatas,data).execute("");
					}					
				};
				createAlertDialog(CreateContactActivity.this,
						"提示信息", "白名单里已包含此电话,是否删除白名单中项", "确定", "取消", addToWritePosListener, negListener).show();
			}
		}else{
			// The number is in neither list, so it is inserted with no prompt.
			new AddDatasAsyncTask( nameDatas).execute("");		
		}
	}
}
