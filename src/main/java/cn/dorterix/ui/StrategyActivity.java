package cn.dorterix.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;

import mobi.lorvirio.tomato.restclient.config.DorteRixClientConfig;

/**
 * 转换攻略：如何制作自定义铃声（wav格式）的网页说明
 */
public class StrategyActivity extends BaseActivity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_strategy);
		webView = (WebView) findViewById(R.id.webView);

		showNetLoadingDialog();
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.loadUrl(DorteRixClientConfig.CATRATEGY_CUSTOM_RING_URL);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissNetLoadingDialog();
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

	public void onBackClick(View v) {
		finish();
	}
}
