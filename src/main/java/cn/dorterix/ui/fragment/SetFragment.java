/*
 * Settings screen with four on/off switches (auto refuse, floating icon, notification sound,
 * notification vibrate) and links to help, about, feedback and more settings. The switch states
 * live in the AppSetting singleton. initState paints each button and label from it when the view
 * is created, and each click handler flips the stored value and repaints. Toggling the floating
 * icon also starts FloatingWindowService with a show or hide operation. Toggling auto refuse goes
 * through SceneService and then sends a "SCENE_DATA_CHANGE" broadcast; the link tiles start their
 * activity and finish the host one.
 */
package cn.dorterix.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenvitor.base.BaseFragment;
import cn.dorterix.R;
import cn.dorterix.back.FloatingWindowService;
import cn.dorterix.service.SceneService;
import cn.dorterix.ui.AboutActivity;
import cn.dorterix.ui.FeedBackActivity;
import cn.dorterix.ui.HelpActivitySetting;
import cn.dorterix.ui.SettingActivity;
import cn.dorterix.view.widget.MyTimeView;

import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class SetFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "SetFragment";
	private Button btnAutoRefuse;
	private TextView tvAutoRefuse;
	private TextView tvRefuseTimeLimit;
	private Button btnFloatIconSwitch;
	private TextView tvFloat;
	private Button btnNotiSound;
	private TextView tvWhetherSound;
	private Button btnNotiVibrate;
	private TextView tvVibrate;
	private LinearLayout llHelp;
	private LinearLayout llAbout;
	private LinearLayout llFeedBack;
	private LinearLayout llBinding;
	private LinearLayout llMoreSet;
	private MyTimeView myTimeView;

	
	public static SetFragment newInstance(){
		SetFragment fragment = new SetFragment();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No container means no view is created, and initState and initListener are skipped along
		// with it.
		if(container == null){
			return null;
		}		
		View view = inflater.inflate(R.layout.fragment_set, container, false);
		initView(view);		
		// initState must follow initView, since it writes to the buttons and labels that initView
		// looks up.
		initState();
		initListener();
		return view;

	}
	public void initView(View view){
		
		btnAutoRefuse = (Button) view.findViewById(R.id.btnAutoRefuse);
		tvAutoRefuse = (TextView) view.findViewById(R.id.tvAutoRefuse);
		tvRefuseTimeLimit = (TextView) view.findViewById(R.id.tvRefuseTimeLimit);
		myTimeView = (MyTimeView) view.findViewById(R.id.myTimeView);
	
		btnFloatIconSwitch = (Button) view.findViewById(R.id.btnFloatIconSwitch);
		tvFloat = (TextView) view.findViewById(R.id.tvFloat);
	
		btnNotiSound = (Button) view.findViewById(R.id.btnNotiSound);
		tvWhetherSound = (TextView) view.findViewById(R.id.tvWhetherSound);
	
		btnNotiVibrate = (Button) view.findViewById(R.id.btnNotiVibrate);
		tvVibrate = (TextView) view.findViewById(R.id.tvVibrate);
		
		llHelp = (LinearLayout) view.findViewById(R.id.llHelp);
		llAbout = (LinearLayout) view.findViewById(R.id.llAbout);
		llFeedBack = (LinearLayout) view.findViewById(R.id.llFeedBack);
		llBinding = (LinearLayout) view.findViewById(R.id.llBinding);
		llMoreSet = (LinearLayout) view.findViewById(R.id.llMoreSet);
	}
	
	public void initListener(){
		btnAutoRefuse.setOnClickListener(this);
		btnFloatIconSwitch.setOnClickListener(this);
		btnNotiSound.setOnClickListener(this);
		btnNotiVibrate.setOnClickListener(this);
		llHelp.setOnClickListener(this);
	
		llFeedBack.setOnClickListener(this);
		llAbout.setOnClickListener(this);
		llBinding.setOnClickListener(this);
		llMoreSet.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initState() {
		// Each switch follows the same pattern: the enabled drawable and the getTextColor(true)
		// colour when on, the disabled pair when off.
		if (AppSetting.getInstance(getActivity()).isAutoRefuse()) {
			btnAutoRefuse
					.setBackgroundResource(R.drawable.tab_btn_enable);
			tvAutoRefuse.setTextColor(Utils
					.getTextColor(true));
		} else {
			btnAutoRefuse
					.setBackgroundResource(R.drawable.tab_btn_disable);
			tvAutoRefuse.setTextColor(Utils
					.getTextColor(false));
		}
		if (AppSetting.getInstance(getActivity()).isIconFloating()) {
			btnFloatIconSwitch
					.setBackgroundResource(R.drawable.tab_btn_enable);
			tvFloat.setTextColor(Utils
					.getTextColor(true));
		} else {
			btnFloatIconSwitch
					.setBackgroundResource(R.drawable.tab_btn_disable);
			tvFloat.setTextColor(Utils
					.getTextColor(false));
		}
		if (AppSetting.getInstance(getActivity()).getNotiSound()) {
			btnNotiSound.setBackgroundResource(R.drawable.tab_btn_enable);
			tvWhetherSound.setTextColor(Utils
					.getTextColor(true));
		} else {
			btnNotiSound.setBackgroundResource(R.drawable.tab_btn_disable);
			tvWhetherSound.setTextColor(Utils
					.getTextColor(false));
		}
		if (AppSetting.getInstance(getActivity()).getNotiVibrate()) {
			btnNotiVibrate.setBackgroundResource(R.drawable.tab_btn_enable);
			tvVibrate.setTextColor(Utils
					.getTextColor(true));
		} else {
			btnNotiVibrate.setBackgroundResource(R.drawable.tab_btn_disable);
			tvVibrate.setTextColor(Utils
					.getTextColor(false));
		}
	}
	
	@Override
	public void onClick(View v) {
		// Switch ids toggle a setting in place; link ids start an activity and finish the host.
		switch (v.getId()) {
		case R.id.btnAutoRefuse:// 自动拒绝
			autoRefuse();
			break;
		case R.id.btnNotiSound:// 通知声音
			setNotiSound();
			break;
		case R.id.btnNotiVibrate:// 通知震动
			setNotiVibrate();
			break;
		case R.id.btnFloatIconSwitch:// 悬浮窗
			setFloatIconSwitch();
			break;
		case R.id.llHelp:// 帮助
			jumpByIntent(getActivity(), HelpActivitySetting.class);
			getActivity().finish();
			break;
		case R.id.llAbout:// 关于
			jumpByIntent(getActivity(), AboutActivity.class);
			getActivity().finish();
			break;
		case R.id.llFeedBack: // 意见反馈
			jumpByIntent(getActivity(),
					FeedBackActivity.class);
			getActivity().finish();
			break;
		case R.id.llMoreSet:
			jumpByIntent(getActivity(), SettingActivity.class);
			getActivity().finish();
			break;

		}
	}
	
	public void setFloatIconSwitch() {
		boolean isFloating = AppSetting.getInstance(getActivity())
				.isIconFloating();
		// The new value is stored first, and the old value read above picks the operation: if
		// isFloating was false, the icon is now on and OPERATION_SHOW is sent.
		AppSetting.getInstance(getActivity()).setIconFLoating(!isFloating);
		if (!isFloating) {
			btnFloatIconSwitch
					.setBackgroundResource(R.drawable.tab_btn_enable);
			Intent intent = new Intent(getActivity(), FloatingWindowService.class);
			intent.putExtra("operation", FloatingWindowService.OPERATION_SHOW);
			getActivity().startService(intent);

		} else {
			btnFloatIconSwitch
					.setBackgroundResource(R.drawable.tab_btn_disable);
			Intent intent = new Intent(getActivity(), FloatingWindowService.class);
			intent.putExtra("operation", FloatingWindowService.OPERATION_HIDE);
			getActivity().startService(intent);
		}
		// The negated old value equals the value just stored, so the label colour matches the new
		// state.
		tvFloat.setTextColor(Utils.getTextColor(!isFloating));
	}

	public void setNotiSound() {
		boolean isNotiSound = AppSetting.getInstance(getActivity())
				.getNotiSound();
		// Stores the flipped value; updateBtnNotiSound then reads it back from AppSetting to
		// repaint, so the button shows what was saved.
		AppSetting.getInstance(getActivity()).setNotiSound(!isNotiSound);
		updateBtnNotiSound();
	}

	public void setNotiVibrate() {
		boolean isNotiVibrate = AppSetting.getInstance(getActivity())
				.getNotiVibrate();
		// Same flip-then-repaint pattern as setNotiSound, for the vibrate flag.
		AppSetting.getInstance(getActivity()).setNotiVibrate(!isNotiVibrate);
		updateBtnNotiVibrate();
	}
	
	
	private void updateBtnNotiSound() {
		boolean isNotiSound = AppSetting.getInstance(getActivity())
				.getNotiSound();
		tvWhetherSound.setTextColor(Utils.getTextColor(isNotiSound));
		if (isNotiSound) {
			btnNotiSound.setBackgroundResource(R.drawable.tab_btn_enable);
		} else {
			btnNotiSound.setBackgroundResource(R.drawable.tab_btn_disable);
		}
	}

	private void updateBtnNotiVibrate() {
		boolean isNotiVibrate = AppSetting.getInstance(getActivity())
				.getNotiVibrate();
		tvVibrate.setTextColor(Utils.getTextColor(isNotiVibrate));
		if (isNotiVibrate) {
			btnNotiVibrate.setBackgroundResource(R.drawable.tab_btn_enable);
		} else {
			btnNotiVibrate.setBackgroundResource(R.drawable.tab_btn_disable);
		}
	}
	
	
	/**
	 * Toggles auto refuse and gives it a default duration when it is switched on with none set.
	 */
	public void autoRefuse() {
		boolean isAutoRefuse = AppSetting.getInstance(getActivity())
				.isAutoRefuse();
		// Applies only when turning on with day, hour and minute all 0; an existing duration, or
		// turning off, leaves the time alone. Example: 0/0/0 becomes 0 days, 2 hours, 0 minutes,
		// also shown in myTimeView's hour field.
		if (!isAutoRefuse
				&& AppSetting.getInstance(getActivity()).getDay() == 0
				&& AppSetting.getInstance(getActivity()).getHour() == 0
				&& AppSetting.getInstance(getActivity()).getMinute() == 0) {
			myTimeView.getHour().setText("2");
			AppSetting.getInstance(getActivity()).setHour(2);
		}

		// The change goes through SceneService rather than AppSetting directly. The branches below
		// read AppSetting.isAutoRefuse back to pick the UI, so they follow whatever state that
		// call left behind.
		SceneService.getInstance(getActivity()).setAutoRefuse(!isAutoRefuse);

		if (AppSetting.getInstance(getActivity()).isAutoRefuse()) {
			btnAutoRefuse
					.setBackgroundResource(R.drawable.tab_btn_enable);

		} else {
			// Switching off also clears the scene-caused refuse flag.
			AppSetting.getInstance(getActivity()).setSceneCausedRefuse(false);
			btnAutoRefuse
					.setBackgroundResource(R.drawable.tab_btn_disable);

		}
		// The time-limit label changes colour together with the switch label here, while initState
		// leaves its colour as it is.
		tvRefuseTimeLimit.setTextColor(Utils.getTextColor(AppSetting.getInstance(
				getActivity()).isAutoRefuse()));
		tvAutoRefuse.setTextColor(Utils.getTextColor(AppSetting.getInstance(
				getActivity()).isAutoRefuse()));
		
		// Sent after every toggle, on or off, always with refuse_bc set to true.
		Intent intent = new Intent("SCENE_DATA_CHANGE");
		intent.putExtra("refuse_bc", true);
		getActivity().sendBroadcast(intent);
	}
}
