package cn.dorterix.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.DorteRixClientConfig;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class AboutActivity extends BaseActivity {

	private WebView webView;
	private String aboutUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		aboutUrl = DorteRixClientConfig.getAboutUsUrl(AppSetting.getInstance(this).getPhoneNumber());
		webView = (WebView) findViewById(R.id.webView);
		
		showNetLoadingDialog();
			webView.loadUrl(aboutUrl);
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					webView.loadUrl(url);
					showNetLoadingDialog();
					return true;
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					dismissNetLoadingDialog();
				}
				
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			});

		onMyEvent(this, "250", "进入关于我们的页面");
	}

	public void onBackClick(View v) {
		finish();
	}
	
	class DownLoadAboutHtmlTask extends AsyncTask<String, Void, String>{
		ProgressDialog pd;
		String helpCachePath;
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(AboutActivity.this);
			pd.setTitle("提示");
			pd.setMessage("正在缓存网页信息");
			pd.show();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			File htmlCacheDir = Utils.getHtmlCacheFile();
			File tomatoDir = new File(htmlCacheDir, "tomato");
				File staticDir = new File(tomatoDir, "static");
				File pageDir = new File(staticDir, "page");
				if(!tomatoDir.exists()){
					tomatoDir.mkdirs();
				}
				if(!staticDir.exists()){
					staticDir.mkdirs();
				}
				if(!pageDir.exists()){
					pageDir.mkdirs();
				}
			File cacheHelpFile = new File(htmlCacheDir, aboutUrl.substring(aboutUrl.lastIndexOf("/") + 1));
			StringBuffer sb = new StringBuffer();
			try {
				URL url = new URL(aboutUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				int code = conn.getResponseCode();
				if(code == HttpURLConnection.HTTP_OK){
					conn.getInputStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String temp;
					while((temp = br.readLine()) != null){
						sb.append(temp + "\n");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sb.toString();
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
			String html = result;
			html = html.replace("url(/tomato/static/page/icon72.png)", "url(file:///mnt/sdcard/dorterix/html/tomato/static/page/icon72.png)");
			webView.loadDataWithBaseURL("file://" + Utils.getHtmlCacheFile().getAbsolutePath() + File.separator, html, "text/html", "utf-8", null);
			super.onPostExecute(result);
		}
	}
}
