/*
 * Shows the update screen layout; its back handler only closes the activity.
 */
package cn.dorterix.ui;

import android.os.Bundle;
import android.view.View;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;

public class UpdateActivity extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
	}
	
	public void onBackClick(View v) {
		this.finish();
	}
	
	
}
