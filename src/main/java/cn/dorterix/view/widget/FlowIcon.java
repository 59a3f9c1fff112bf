/*
 * Shows the title of the currently enabled scene, or "标准" when SceneService returns none, with one
 * of two side images chosen by setPosStatus. The label is recomputed at construction, on each
 * attach, and on four broadcasts while attached. Receivers are tracked in the receivers list, and
 * all of them are unregistered on detach.
 */
package cn.dorterix.view.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorterix.R;
import cn.dorterix.service.SceneService;

import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;

/***
 * 悬浮窗图标
 * 
 */
public class FlowIcon extends LinearLayout {
	private ImageView imgLeft, imgRight;
	private TextView tvStatus;
	/**
	 * Last scene looked up by setDisplay. It is null whenever no enabled scene was found.
	 */
	private SceneData currentData;
	// The receivers registered while the icon is attached to a window.
	private List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	public FlowIcon(Context context) {
		this(context, null);
	}

	public FlowIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_flow_icon, this,
				true);
		registerView();
		// The label is drawn at construction and again on each attach. This needs tvStatus from
		// registerView.
		setDisplay(null);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The receivers live only while the icon is shown, so a change made meanwhile is read
		// again here.
		setDisplay(null);
		// Registers a fresh set of receivers on every attach, and onDetachedFromWindow removes
		// them all.
		initListener();
	}

	@Override
	protected void onDetachedFromWindow() {
		for (BroadcastReceiver receiver : receivers) {
			getContext().unregisterReceiver(receiver);
		}
		receivers.clear();
		super.onDetachedFromWindow();
	}

	private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Added to the list first, so detach can unregister it.
		receivers.add(receiver);
		getContext().registerReceiver(receiver, filter);
	}

	/***
	 * register all views
	 */
	private void registerView() {
		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		imgRight = (ImageView) findViewById(R.id.imgRight);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
	}

	public void setPosStatus(int status) {
		// 0 shows only the right image, and any other value shows only the left one.
		if (status == 0) {
			imgLeft.setVisibility(View.GONE);
			imgRight.setVisibility(View.VISIBLE);
		} else {
			imgLeft.setVisibility(View.VISIBLE);
			imgRight.setVisibility(View.GONE);
		}
	}

	/***
	 * init listeners
	 */
	private void initListener() {
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context _context, Intent _intent) {
				setDisplay(null);
			}
		}, new IntentFilter("SCENE_DATA_CHANGE"));

		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context _context, Intent _intent) {
				setDisplay(null);
			}
		}, new IntentFilter("SCENE_DATA_INTERVAL"));

		this
				.registerReceiver(
						new BroadcastReceiver() {
							@Override
							public void onReceive(Context _context, Intent _intent) {
								setDisplay(null);
							}
						},
						new IntentFilter("REGISTER_SIM2_SUCCESS"));

		this
				.registerReceiver(
						new BroadcastReceiver() {
							@Override
							public void onReceive(Context _context, Intent _intent) {
								// After the second number is removed, the lookup is narrowed to
								// the first number. The other broadcasts pass null and use the
								// lookup without a number.
								setDisplay(AppSetting.getInstance(getContext()).getPhoneNumber());
							}
						},
						new IntentFilter("REMOVE_SIM2_INFO"));
	}

	/***
	 * set scene name
	 */
	public void setDisplay(String number) {
		// A non-empty number picks the number-specific lookup. A null or "" number falls back to
		// the lookup without a number.
		if (number != null && !"".equals(number)) {
			currentData = SceneService.getInstance(getContext())
					.getCurrentEnableNoVip(number);
		} else {
			currentData = SceneService.getInstance(getContext())
					.getCurrentEnableNoVip();
		}
		// With no enabled scene the label shows the fixed "标准" text instead of a title.
		if (currentData == null) {
			tvStatus.setText("标准");
		} else {
			tvStatus.setText(currentData.title);
		}
	}
}
