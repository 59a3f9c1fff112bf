/*
 * A single scene cell: it inflates item_scene_tile, paints itself from one SceneData in setData,
 * and passes three touch events to listener fields that the owning layout fills in. A tap on the
 * settings button, a tap on the tile body and a long press on the tile body each hand the stored
 * SceneData to their own listener; the tap on the body also hands over the tile itself. The
 * handlers call those fields without a check, so the fields need to be assigned before the tile
 * can be touched.
 */
package cn.dorterix.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorterix.R;

import mobi.lorvirio.tomato.restclient.androidpo.SceneData;

public class SceneTile extends LinearLayout {

	private SceneData sceneData;
	
	private RelativeLayout llTile;
	private Button btnSeceneSetting;
	private TextView txtTitle;
	private ImageView imgSceneIcon;
	private TextView txtVIP;
	private TextView txtVIPTitle;
	
	/**
	 * Receives the tile's data when the settings button is tapped.
	 */
	public interface OnTileSettingClickListener {
		public void getSceneData(SceneData sceneData);
	}
	public OnTileSettingClickListener onTileSettingClickListener;
	
	/**
	 * Receives the data and the tile view itself when the tile body is tapped.
	 */
	public interface OnTileClickListener {
		public void getTileClick(SceneData sceneData, SceneTile sceneTile);
	}
	public OnTileClickListener onTileClickListener;
	
	/**
	 * Receives the tile's data on a long press of the tile body.
	 */
	public interface OnTileLongClickListener {
		public void getDel(SceneData sceneData);
	}
	public OnTileLongClickListener onTileLongClickListener;
	
	public SceneTile(Context context) {
		this(context, null);
	}
	
	public SceneTile(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_scene_tile, this, true);
		
		registerView();
		// The three handler fields are instance initializers, which run after super() returns and
		// before this body, so they are already set when initListerner attaches them.
		initListerner();
	}

	private void registerView() {
		llTile = (RelativeLayout) findViewById(R.id.llTile);
		btnSeceneSetting = (Button) findViewById(R.id.btnSeceneSetting);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		imgSceneIcon = (ImageView) findViewById(R.id.imgSceneIcon);
		txtVIP = (TextView) findViewById(R.id.txtVIP);
		txtVIPTitle = (TextView) findViewById(R.id.txtVIPTitle);
	}
	
	private void initListerner() {
		btnSeceneSetting.setOnClickListener(onSceneSettingClickListener);
		llTile.setOnClickListener(onSceneSwitchClickListener);
		llTile.setOnLongClickListener(onSceneLongClickListener);
	}
	
	public void setData(SceneData sceneData) {
		this.sceneData = sceneData;
		// An enabled scene gets the enabled background and a fully opaque icon; a disabled one
		// gets the disabled background and an icon alpha of 125 out of 255, roughly half.
		if(sceneData.isEnabled){
			llTile.setBackgroundResource(R.xml.tile_scene_back_enable);
			imgSceneIcon.setAlpha(255);
		}
		else{
			imgSceneIcon.setAlpha(125);
			llTile.setBackgroundResource(R.xml.tile_scene_add_disable);
		}
		
		if(sceneData.isVip) {
			txtVIP.setVisibility(VISIBLE);
			txtVIPTitle.setVisibility(VISIBLE);
			txtVIPTitle.setText(sceneData.vipName);
		}else{
			// INVISIBLE keeps the space of the VIP labels in the layout, so the titles line up
			// whether or not a scene is VIP.
			txtVIP.setVisibility(INVISIBLE);
			txtVIPTitle.setVisibility(INVISIBLE);
		}
		
		txtTitle.setText(sceneData.title);
		// sysType picks one of ten fixed icons by exact, case-sensitive match; any other value
		// falls through to the normal icon.
		if(sceneData.sysType.equals("flying")){
			imgSceneIcon.setImageResource(R.drawable.sence_icon_airplane);
		} else if (sceneData.sysType.equals("bath")) {
			imgSceneIcon.setImageResource(R.drawable.sence_icon_bathe);
		} else if (sceneData.sysType.equals("busy")) {
			imgSceneIcon.setImageResource(R.drawable.sence_icon_busy);
		} else if (sceneData.sysType.equals("driving")) {
			imgSceneIcon.setImageResource(R.drawable.sence_icon_drive);
		} else if (sceneData.sysType.equals("sport")) {
			imgSceneIcon.setImageResource(R.drawable.sence_icon_sport);
		} else if (sceneData.sysType.equals("inclass")) {
			imgSceneIcon.setImageResource(R.drawable.sence_icon_study);
		} else if (sceneData.sysType.equals("meeting")) {
			imgSceneIcon.setImageResource(R.drawable.sence_icon_meeting);
		} else if (sceneData.sysType.equals("rest")) {
			imgSceneIcon.setImageResource(R.drawable.sence_icon_vacation);
		} else if (sceneData.sysType.equals("sleep")) {
			imgSceneIcon.setImageResource(R.drawable.sence_icon_rest);
		} else if (sceneData.sysType.equals("toilet")) {
			imgSceneIcon.setImageResource(R.drawable.sence_icon_toilet);
		}
		else 
			imgSceneIcon.setImageResource(R.drawable.sence_icon_normal);
		}
	
	private OnClickListener onSceneSettingClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onTileSettingClickListener.getSceneData(sceneData);
		}
	};
	
	private OnClickListener onSceneSwitchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			onTileClickListener.getTileClick(sceneData, SceneTile.this);
		}
	};

	private OnLongClickListener onSceneLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			onTileLongClickListener.getDel(sceneData);
			// Returning true consumes the long press, so the click listener does not also fire
			// when the finger lifts.
			return true;
		}
	};

}
