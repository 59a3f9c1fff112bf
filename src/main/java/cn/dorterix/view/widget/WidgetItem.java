/*
 * A compound view that shows one SceneData as a tile with a title, background and icon, and
 * reports taps on that tile to a caller-supplied listener. The constructor inflates the layout,
 * binds the child views and then attaches the click handler, in that order. setData fills the
 * views from a scene and keeps the scene so the click handler can pass it on.
 */
package cn.dorterix.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorterix.R;

import mobi.lorvirio.tomato.restclient.androidpo.SceneData;

public class WidgetItem extends LinearLayout {
	private TextView txtTitle;
	private LinearLayout llTile;
	private ImageView imgSceneIcon;
	/**
	 * Last scene given to setData; it stays null until setData runs, so a tap before then forwards
	 * null.
	 */
	private SceneData sceneData;
	/**
	 * Assigned directly by the owner; the click handler calls it with no null check, so it must be
	 * set before the tile can be tapped.
	 */
	public OnWidgetItemClickListener onWidgetItemClickListener;

	public WidgetItem(Context context) {
		// Delegates with null attrs so both constructors inflate and bind the same way.
		this(context, null);
	}

	public WidgetItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this view (third argument true) makes the layout's views children here,
		// which registerView needs for findViewById to find them.
		LayoutInflater.from(context).inflate(R.layout.item_widget, this, true);
		registerView();
		initListerner();
	}

	private void registerView() {
		llTile = (LinearLayout) findViewById(R.id.llWCon);
		txtTitle = (TextView) findViewById(R.id.tvName);
		imgSceneIcon = (ImageView) findViewById(R.id.imgWidgetIcon);
	}

	private void initListerner() {
		// The handler goes on the inner tile, not on this view itself, so only taps inside the
		// tile are reported.
		llTile.setOnClickListener(onSceneSettingClickListener);
	}

	/**
	 * An enabled scene gets white text, the on background and a select icon; a disabled scene gets
	 * black text, the item background and an unselect icon.
	 */
	public void setData(SceneData scene) {
		sceneData = scene;
		txtTitle.setText(scene.title);
		// Null or empty sysType takes the normal icon; for example, sysType null and isEnabled
		// false gives black text, wid_item_bg and widget_all_icon_normal_unselect.
		if (scene.sysType == null || scene.sysType.equals("")) {
			if (scene.isEnabled) {
				txtTitle.setTextColor(Color.WHITE);
				llTile.setBackgroundResource(R.drawable.wd_bg_on);
				imgSceneIcon
						.setImageResource(R.drawable.widget_all_icon_normal_select);
			} else {
				txtTitle.setTextColor(Color.BLACK);
				llTile.setBackgroundResource(R.xml.wid_item_bg);
				imgSceneIcon
						.setImageResource(R.drawable.widget_all_icon_normal_unselect);
			}
		} else {
			if (scene.isEnabled) {
				txtTitle.setTextColor(Color.WHITE);
				llTile.setBackgroundResource(R.drawable.wd_bg_on);
				// Matching is exact and case-sensitive; an unlisted sysType still sets text colour
				// and background but leaves the icon as it was, such as the icon from an earlier
				// setData call on this item.
				if (scene.sysType.equals("flying")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_airplan_select);
				} else if (scene.sysType.equals("bath")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_bathe_select);
				} else if (scene.sysType.equals("busy")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_busy_select);
				} else if (scene.sysType.equals("driving")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_drive_select);
				} else if (scene.sysType.equals("sport")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_sport_select);
				} else if (scene.sysType.equals("inclass")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_study_select);
				} else if (scene.sysType.equals("meeting")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_meeting_select);
				} else if (scene.sysType.equals("rest")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_vacation_select);
				} else if (scene.sysType.equals("sleep")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_sleep_select);
				} else if (scene.sysType.equals("toilet")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_toilet_select);
				} else if (scene.sysType.equals("subway")) {
					// "subway" shares the normal icon used for an empty sysType.
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_normal_select);
				}
			} else {
				txtTitle.setTextColor(Color.BLACK);
				llTile.setBackgroundResource(R.xml.wid_item_bg);
				if (scene.sysType.equals("flying")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_airplan_unselect);
				} else if (scene.sysType.equals("bath")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_bathe_unselect);
				} else if (scene.sysType.equals("busy")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_busy_unselect);
				} else if (scene.sysType.equals("driving")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_drive_unselect);
				} else if (scene.sysType.equals("sport")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_sport_unselect);
				} else if (scene.sysType.equals("inclass")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_study_unselect);
				} else if (scene.sysType.equals("meeting")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_meeting_unselect);
				} else if (scene.sysType.equals("rest")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_vacation_unselect);
				} else if (scene.sysType.equals("sleep")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_sleep_unselect);
				} else if (scene.sysType.equals("toilet")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_toilet_unselect);
				} else if (scene.sysType.equals("subway")) {
					imgSceneIcon
							.setImageResource(R.drawable.widget_all_icon_normal_unselect);
				}
			}
		}
	}

	private OnClickListener onSceneSettingClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the stored scene and this item, so the receiver gets both the data and the
			// view that showed it.
			onWidgetItemClickListener.getItemClick(sceneData, WidgetItem.this);
		}
	};

	public interface OnWidgetItemClickListener {
		void getItemClick(SceneData sceneData, WidgetItem widgetitem);
	}
}
