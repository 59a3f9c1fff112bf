/*
 * Shows a help page in a WebView and prefers a locally cached HTML file. On create, the help
 * address is built from the stored phone number; if no cached file exists, it is downloaded when
 * the network is available, and otherwise a toast says there is no cache. One progress dialog is
 * shared: showWait opens it for the first load and for each clicked link, and onPageFinished
 * closes it. Back steps through WebView history before leaving.
 */
package cn.dorterix.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.DorteRixClientConfig;
import mobi.lorvirio.tomato.restclient.util.Utils;

/**
 * 网页显示
 * 
 */
public class HelpActivitySetting extends BaseActivity {

	private WebView webView;
	/**
	 * Built once in onCreate; the download task reads it both to name the cached file and to load
	 * that file afterwards.
	 */
	private String helpUrl = null;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_setting);
		helpUrl = DorteRixClientConfig.getHelpUrl(AppSetting.getInstance(HelpActivitySetting.this).getPhoneNumber());
		webView = (WebView) findViewById(R.id.webView);
		mProgressDialog = new ProgressDialog(HelpActivitySetting.this);
		mProgressDialog.setTitle("提示");
		mProgressDialog.setMessage("正在加载...");
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface arg0) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});

		showWait();

		// 加载的编码设置为utf-8格式
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		if (!Utils.isHtmlFileExits(helpUrl)) {
			if (Utils.checkNetWork(this)) {
				new DownLoadHelpHtmlTask().execute("");
			} else {
				Toast.makeText(this, "你还没有缓存该网页", Toast.LENGTH_SHORT).show();
			}
		} else {
			webView.loadUrl("file://" + Utils.getHtmlFilePathFromUrl(helpUrl));
		}

		webView.setWebViewClient(new WebViewClient() {
			// A clicked link loads the clicked address here, with the wait dialog. Returning true
			// stops the WebView from loading it a second time itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				showWait();
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				closeWait();
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	/**
	 * 后退
	 * 
	 * @param view
	 */
	public void onBackClick(View view) {
		this.finish();
	}

	protected void showWait() {
		mProgressDialog.show();
	}

	protected void closeWait() {
		mProgressDialog.dismiss();
	}

	class DownLoadHelpHtmlTask extends AsyncTask<String, Void, Boolean> {
		String helpCachePath;
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(HelpActivitySetting.this);
			pd.setTitle("提示");
			pd.setMessage("正在缓存网页信息");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			File cacheFile = Utils.getHtmlCacheFile();
			// The file name is the text after the last '/' of helpUrl, so an address ending in
			// /help.html is cached as help.html; with no '/', lastIndexOf gives -1 and the whole
			// string is used.
			File htmlFile = new File(cacheFile, helpUrl.substring(helpUrl.lastIndexOf("/") + 1));
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;

			try {
				URL url = new URL(DorteRixClientConfig.getHelpUrl(AppSetting.getInstance(HelpActivitySetting.this).getPhoneNumber()));
				conn = (HttpURLConnection) url.openConnection();
				// Connecting and reading each give up after 30 seconds (30 * 1000 ms) by throwing,
				// which the catch below handles.
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);
				int code = conn.getResponseCode();
				// Only a 200 response writes the file. Other codes leave any earlier file as it
				// was; an exception deletes the file, so a broken page is not kept as the cache.
				if (code == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					byte[] b = new byte[1024];
					int count = 0;
					fos = new FileOutputStream(htmlFile);
					// read returns -1 at end of stream; each chunk of up to 1024 bytes is written
					// using its real length, count.
					while ((count = is.read(b)) != -1) {
						fos.write(b, 0, count);
						fos.flush();
					}
					is.close();
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The streams are closed quietly here so the partial file can then be deleted.
				try {
					if (is != null) is.close();
					if (fos != null) fos.close();
				} catch (Exception ce) {
				}
				htmlFile.delete();
			} finally {
				// Runs on every path, including a non-200 response and an exception.
				if (conn != null) conn.disconnect();
			}
			// null is returned on every path, so onPostExecute receives null whatever happened.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Any exception from dismissing is swallowed so that the page load below still runs.
			try {
				pd.dismiss();
			} catch (Exception e) {

			}
			// The cached path is loaded whether or not the download wrote a file.
			webView.loadUrl("file://" + Utils.getHtmlFilePathFromUrl(helpUrl));
			super.onPostExecute(result);
		}

	}
}
