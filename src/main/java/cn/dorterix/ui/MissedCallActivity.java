/*
 * Shows the missed-call list for the main number and, when a second number is registered, for that
 * number too. Every onResume starts InitListAsyncTask, which asks MissingCallService to fetch each
 * number's records and then reads back the saved list. It replaces the shared list field, rebuilds
 * the adapter on the main thread, resets unread counts and broadcasts zero counts. Item clicks and
 * long clicks read from the same list by position, so they rely on the adapter having been built
 * from it. The clear button empties the service data and the list in the same way.
 */
package cn.dorterix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.adapter.MissedCallAdapter;
import cn.dorterix.service.MissingCallService;

import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.MissingCallData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.context.SystemContext;

/**
 * 漏接来电界面的UI
 *
 */
public class MissedCallActivity extends BaseActivity {
	/**
	 * 可以长按添加联系人和单击拨打电话
	 */
	private ListView listMissed;
	
	/**
	 * 清空全部
	 */
	private Button btnClear;
	/**
	 * 漏接来电设置
	 */
	private TextView tvSetMissCall;
	
	/**
	 * 漏接来电数据列表
	 */
	private List<MissingCallData> list = new ArrayList<MissingCallData>();
	private FrameLayout flMissCall;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_missed_call);
		SystemContext.getInstance(MissedCallActivity.this);
		registerView();
		initListener();
		onMyEvent(this, "119", "进入漏接来电界面");
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The list reloads on every resume, so coming back from the dialler or the contacts screen
		// refreshes it; the task always gets the main number and token as sim1.
		new InitListAsyncTask(getNumber(), getToken(),"sim1").execute("");
		
	}
	
	/**
	 * 
	 * 对activity中的视图注册，获取对象
	 */
	private void registerView() {
		btnClear = (Button) findViewById(R.id.btnClear);
		//抓捕电话列表
		listMissed = (ListView) findViewById(R.id.listVoiceMsgContact);
	}

	/**
	 * 
	 * 对视图对象注册监听器
	 */
	private void initListener() {
		//单击事件，弹出拨打电话界面
		listMissed.setOnItemClickListener(onMissingCallItemClickListener);
		//长按添加到联系人对话框
		listMissed.setOnItemLongClickListener(onMissingCallItemLongClickListener);
		//清空删除事件
		btnClear.setOnClickListener(onClearClickListener);
		
	}

	public void onBackClick(View v) {
		finish();
	}
	
	/**
	 * 清空的事件处理，删除所有数据，并重新赋予空链表
	 */
	private View.OnClickListener onClearClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			new ClearListAsyncTask().execute("");
		}
	};

	/**
	 * 漏接来电长按操作，未命名号码可以添加到联系人
	 */
	private AdapterView.OnItemLongClickListener onMissingCallItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View view,
				int position, long id) {
			// position indexes the list field, which matches the adapter built from that same
			// list.
			final MissingCallData data = list.get(position);
			final TextView tv = (TextView) view.findViewById(R.id.txtName);
			final String name = tv.getText().toString();

			//如果是未命名则要求将其添加到联系人
			if ("未命名".equals(name)) {
				// Only rows whose shown name is exactly the unnamed label offer to add the caller.
				// The contact-insert intent carries fromNumber in the "phone" extra.
				new AlertDialog.Builder(MissedCallActivity.this)
						.setTitle("提示信息")
						.setMessage("是否向联系人" + data.fromNumber + " 到联系人?")
						.setPositiveButton("添加",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent i = new Intent(
												Intent.ACTION_INSERT,
												Uri.withAppendedPath(
														Uri.parse("content://com.android.contacts"),
														"contacts"));
										i.putExtra("phone", data.fromNumber);
										startActivityForResult(i, 1);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create().show();
				// Returning true marks the long press as handled; other rows return false and
				// leave it unconsumed.
				return true;
			}
			return false;
		}
	};

	/**
	 * 漏接来电单击操作，界面弹出一个拨打界面，可供拨打
	 * 
	 */
	private AdapterView.OnItemClickListener onMissingCallItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			final MissingCallData data = list.get(position);
			new AlertDialog.Builder(MissedCallActivity.this)
					.setTitle("提示信息")
					.setMessage("确认拨出号码" + data.fromNumber + "?")
					.setPositiveButton("拨出",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
	
									// With two numbers, only calls that reached the main number
									// (toNumber equals getNumber()) are placed at once with
									// ACTION_CALL. Calls to the second number open the dialler
									// with ACTION_DIAL, so the user places them. With one number
									// every call is placed directly.
									if(isHaveRegisterTwoNumber()){//已经设置双号码
										if(getNumber().equals(data.toNumber)){//默认数据提供号码为主号码
											Intent callIntent = new Intent();
											callIntent.setAction(Intent.ACTION_CALL);
											Uri uri = Uri.parse("tel:" + data.fromNumber);
											callIntent.setData(uri);
											startActivity(callIntent);
										}else{
											Uri uri =Uri.parse("tel:" + data.fromNumber);
											Intent intent = new Intent(Intent.ACTION_DIAL, uri);
											startActivity(intent);
										}
									}else{//单号码
										Intent callIntent = new Intent();
										callIntent.setAction(Intent.ACTION_CALL);
										Uri uri = Uri.parse("tel:" + data.fromNumber);
										callIntent.setData(uri);
										startActivity(callIntent);
									}
									
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();

		}
	};
	
	/**
	 * 清理漏接来电列表异步任务
	 * 
	 *
	 */
	class ClearListAsyncTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showNetLoadingDialog();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuc = true;
			
			 // Clears the stored data through the service, then swaps in a new empty list;
			 // onPostExecute hands that list to a fresh adapter so the screen shows nothing.
			 MissingCallService.getInstance(MissedCallActivity.this).clearData();
			 //设置抓捕电话列表为空
			list = new ArrayList<MissingCallData>();
			return isSuc;
		}
		
		@Override
		protected void onPostExecute(Boolean result) { 
			dismissNetLoadingDialog();
			try {
				if (list != null) {
					MissedCallAdapter ad = new MissedCallAdapter(
							MissedCallActivity.this, list);
					listMissed.setAdapter(ad);
				}
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * 漏接来电列表的异步任务
	 * 
	 *
	 */
	class InitListAsyncTask extends AsyncTask<String, Void, Boolean> {

		private String number;
		private String token;
		private String phoneType;

		public InitListAsyncTask(String number, String token,String phoneType) {
			this.number = number;
			this.token = token;
			this.phoneType =phoneType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			boolean isSuc = false;
			// 获取漏接来电记录
			MissingCallService.getInstance(MissedCallActivity.this)
					.getMissingCallList(number, token,phoneType);
			
			// The sim2 records are fetched only when a second number is registered, and the saved
			// list is read only after both fetches have run.
			if(isHaveRegisterTwoNumber()){//双号码
				
				MissingCallService.getInstance(MissedCallActivity.this).getMissingCallList(getNumber2(), getToken2(),"sim2");
			}
			// The list field is replaced rather than filled, so the click listeners see the new
			// records once onPostExecute rebuilds the adapter.
			list = MissingCallService.getInstance(MissedCallActivity.this)
					.getSavedMissingCallList();

			return isSuc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissNetLoadingDialog();
			try {
				// checkToken gets the phone type passed at construction, which onResume always
				// sets to sim1.
				checkToken(this.phoneType); 
				
				if (list != null) {
					MissedCallAdapter ad = new MissedCallAdapter(
							MissedCallActivity.this, list);
					listMissed.setAdapter(ad);
				}
				//设置未读消息数目为零
				AppSetting.getInstance(MissedCallActivity.this).setMissCallNum(0);
				
				// Opening this screen marks all missed calls as read: the counters are set to 0
				// and broadcasts carry 0. The second-number counter and its MISS_CALL2 broadcast
				// apply only when two numbers are registered.
				if(isHaveRegisterTwoNumber()){//双号码
					AppSetting.getInstance(MissedCallActivity.this).setMissCallNum2(0);
					Intent intent = new Intent("MISS_CALL2");
					intent.putExtra("miss_count2", 0);
					sendBroadcast(intent);
				}
				
				Intent intent = new Intent(MainActivity.INTENT_MISS_CALL_ACTION);
				intent.putExtra("miss_count", 0);
				sendBroadcast(intent);
				
			} catch (Exception e) {

			}
		}
	}
}
