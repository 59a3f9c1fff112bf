/*
 * Collects written feedback and shows a web page tied to the user's phone number. onCreate finds
 * the views, shows the stored number, loads a URL built from that number and logs event "280". On
 * submit, empty text raises an alert. Non-empty text, only when the network check passes, logs
 * event "281" and starts a task that sends the text in the background behind a non-cancelable
 * progress dialog. The activity closes on success and shows a toast on failure. Back steps through
 * the web view's history before the activity closes.
 */
package cn.dorterix.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.service.RegService;

import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.DorteRixClientConfig;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class FeedBackActivity extends BaseActivity{
	private Button btnSubmit;
	private EditText etFeedBack;
	private TextView tvPhoneNumber;
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		registerView();
		initListener();
		
		onMyEvent(FeedBackActivity.this, "280", "进入意见反馈");
	}
	
	private void registerView(){
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		etFeedBack = (EditText)findViewById(R.id.etFeedBack);
		tvPhoneNumber = (TextView)findViewById(R.id.tvPhoneNumber);
		tvPhoneNumber.setText(AppSetting.getInstance(FeedBackActivity.this).getPhoneNumber());
		
		webView = (WebView)findViewById(R.id.webView);
		webView.loadUrl(DorteRixClientConfig.getFeedbackUrl(AppSetting.getInstance(FeedBackActivity.this).getPhoneNumber()));
	}
	
	private void initListener(){
		btnSubmit.setOnClickListener(onSubmitClickListener);
	}
	
	private View.OnClickListener onSubmitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String back = etFeedBack.getText().toString();
			// Only the exact empty string is rejected; text made only of spaces passes and is
			// submitted.
			if("".equals(back)){
				new AlertDialog.Builder(FeedBackActivity.this).setTitle("提示信息").setMessage("请输入内容").
				setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
			} else {
				// When the network check fails, nothing is sent and no message is shown.
				if(Utils.checkNetWork(FeedBackActivity.this)){
					onMyEvent(FeedBackActivity.this, "281", "添加意见反馈");
					new FeedBackAsyncTask(back).execute("");
				}
			}
			
		}
	};
	
	class FeedBackAsyncTask extends AsyncTask<String, Void, Boolean>{

		ProgressDialog progressDialog;
		String feed;
		
		FeedBackAsyncTask(String back){
			this.feed = back;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = new ProgressDialog(FeedBackActivity.this);
			// Not cancelable, so the user cannot dismiss it and keep working before onPostExecute
			// closes it.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在提交...");
			progressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// The returned Boolean decides in onPostExecute whether the activity finishes or stays
			// open for another try.
			return RegService.getInstance(FeedBackActivity.this).feedBack(feed);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try{
				// Dismissal is wrapped because the activity may be gone by the time the background
				// call returns.
				progressDialog.dismiss();
			}catch(Exception e){
				// the dialog may no longer be attached to a window
			}
			
			if(result){
				showCusToast("提交成功");
				finish();
			}else{
				showCusToast("提交失败");
			}
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Pages opened inside the web view are walked back one at a time; the activity finishes
		// only once there is no history left.
		if (webView.canGoBack()) {
			webView.goBack();// 返回前一个页面
		} else {
			finish();
		}
	}
	
	/**
	 * Public with a single View parameter, the signature a click handler named in a layout
	 * requires.
	 */
	public void onBackClick(View view) {
		finish();
	}
	
}
