/*
 * Starting screen that initialises SystemContext and MessageManager, then opens HelpActivity when
 * the guide flag is set or WelcomeActivity otherwise. It finishes itself on both paths and logs
 * event "100". HelpActivity clears the flag, so later starts go straight to WelcomeActivity.
 */
package cn.dorterix.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;

import com.igexin.slavesdk.MessageManager;

import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.context.SystemContext;

public class IndexActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// 初始化系统上下文
		SystemContext.getInstance(this);
		// 个推初始化
		MessageManager.getInstance().initialize(this.getApplicationContext());

		if (AppSetting.getInstance(IndexActivity.this).isNeedGuide()) {
			Intent intent = new Intent(IndexActivity.this, HelpActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(IndexActivity.this, WelcomeActivity.class);
			startActivity(intent);
			finish();
		}
		onMyEvent(this, "100", "打开应用");
	}
}
