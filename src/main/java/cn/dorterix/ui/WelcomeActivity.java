package cn.dorterix.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.back.PhoneService;

import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.context.SystemContext;

/**
 * 欢迎页：未注册时进入注册，已注册时进入情景列表
 */
public class WelcomeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// 悬浮窗入口不经过IndexActivity，这里也初始化系统上下文
		SystemContext.getInstance(this);
		// 启动核心服务，新安装的应用不必等到重启就能处理来电
		startService(new Intent(this, PhoneService.class));

		if (AppSetting.getInstance(this).isFirstLaunch()) {
			startActivity(new Intent(this, RegisterActivity.class));
		} else {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}
