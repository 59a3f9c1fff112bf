/*
 * Home-widget fragment that shows a panel of tiles and routes taps to other activities.
 * onCreateView inflates the layout, binds the views in initView and then attaches this fragment as
 * click listener in initListener. onClick switches on the view id to choose the target activity.
 */
package cn.dorterix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenvitor.base.BaseFragment;
import cn.dorterix.R;
import cn.dorterix.ui.MainActivity;
import cn.dorterix.ui.MissedCallActivity;
import cn.dorterix.ui.ShopActivity;
import cn.dorterix.ui.VoiceMsgContactActivity;

public class MainWidgetFragment extends BaseFragment implements View.OnClickListener{
	public static final String TAG = "MainWidgetFragment";
	private LinearLayout llMyScene;
	private TextView tvCurrentSceneName;
	private LinearLayout llRecommend;
	private TextView tvRecommendRingName;
	private RelativeLayout rlMissCall;
	private RelativeLayout rlVoiceMail;
	private TextView tvVoiceMailNum;
	private TextView tvMissCallNum;
	private LinearLayout llNavigation;
	private LinearLayout llShare;
	

	
	public static MainWidgetFragment newInstance(){
		MainWidgetFragment fragment = new MainWidgetFragment();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container there is no parent to attach to, so no view is created.
		if(container == null){
			return null;
		}
	
		View rootView  = inflater.inflate(R.layout.fragment_main_widget, container, false);
		initView(rootView);
		initListener();
		return rootView;
	}	

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlMissCall:// 未接来电
			jumpByIntent(getActivity(),
					MissedCallActivity.class);
			// Closes the host activity after starting the next one, so pressing back doesn't
			// return to it; the next two cases do the same.
			getActivity().finish();
			break;
		case R.id.llMyScene:// 我的场景
			jumpByIntent(getActivity(),
					MainActivity.class);
			getActivity().finish();
			break;
		case R.id.llRecommend: // 推荐铃声
			jumpByIntent(getActivity(),
					ShopActivity.class);
			getActivity().finish();
			break;

		case R.id.rlVoiceMail:
			jumpByIntent(getActivity(),
					VoiceMsgContactActivity.class);
			// Voice mail is the only target that leaves the host activity open underneath.
			break;
		
		}
	}
	
	/**
	 * Must run before initListener, which uses the fields set here.
	 */
	public void initView(View rootView) {
		llMyScene = (LinearLayout) rootView.findViewById(R.id.llMyScene);
		tvCurrentSceneName = (TextView) rootView.findViewById(R.id.tvCurrentSceneName);
		llRecommend = (LinearLayout) rootView.findViewById(R.id.llRecommend);
		tvRecommendRingName = (TextView) rootView.findViewById(R.id.tvRecommendRingName);
		rlMissCall = (RelativeLayout) rootView.findViewById(R.id.rlMissCall);
		tvCurrentSceneName = (TextView) rootView.findViewById(R.id.tvCurrentSceneName);
		rlVoiceMail = (RelativeLayout) rootView.findViewById(R.id.rlVoiceMail);
		tvVoiceMailNum = (TextView) rootView.findViewById(R.id.tvVoiceMailNum);
		llNavigation = (LinearLayout)rootView.findViewById(R.id.llNavigation);
		llShare = (LinearLayout)rootView.findViewById(R.id.llShare);		
	}
	
	/**
	 * Only these four views get the listener, so taps on the other bound views never reach
	 * onClick.
	 */
	public void initListener() {
		llMyScene.setOnClickListener(this);
		llRecommend.setOnClickListener(this);
		rlMissCall.setOnClickListener(this);
		rlVoiceMail.setOnClickListener(this);
	}
	
}
