package cn.zenvitor.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Fragment基类，与BaseActivity一样提供按Class跳转
 */
public abstract class BaseFragment extends Fragment {

	// 根据Class进行跳转
	public void jumpByIntent(Context packageContext, Class cls) {
		startActivity(new Intent(packageContext, cls));
	}
}
