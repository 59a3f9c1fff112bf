/*
 * Declares four controller lifecycle steps: init, view setup, own logic, destroy.
 */
package cn.zenvitor.base;

import android.view.View;

/**
 * @intro 控制器生命周期监听
 * 
 * */
public interface onConrollerLifeListener {
	void init();
	void initView(View contentView);
	void logicSelf();
	void destroy();
}
