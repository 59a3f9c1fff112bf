/*
 * Lays out up to eight SceneTile views in a grid two across and four down, using the rows ll1 to
 * ll4 from item_scene_page. setDataSource builds one tile per SceneData, gives each tile the three
 * listener callbacks, and stores the list. setAddTile then reads that stored list's size to place
 * an AddTile in the slot right after the last scene. Both methods size every cell from the window
 * width and height, so the tiles fill the page.
 */
package cn.dorterix.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.dorterix.R;

import java.util.ArrayList;

import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.context.SystemContext;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class ScenePage extends LinearLayout {

	/**
	 * Kept by setDataSource so that setAddTile can find the next free slot; setAddTile reads it,
	 * so setDataSource has to run first.
	 */
	private ArrayList<SceneData> listSceneData;
	
	private LinearLayout ll1;
	private LinearLayout ll2;
	private LinearLayout ll3;
	private LinearLayout ll4;
	
	public ScenePage(Context context) {
		this(context, null);
	}
	
	public ScenePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.item_scene_page, this, true);
		
		registerView();
		initListerner();
	}
	
	private void registerView() {
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll3 = (LinearLayout) findViewById(R.id.ll3);
		ll4 = (LinearLayout) findViewById(R.id.ll4);
	}
	
	private void initListerner() {
		
	}
	
	public void setDataSource(ArrayList<SceneData> listSceneData, 
	SceneTile.OnTileLongClickListener onTileLongClickListener,
	SceneTile.OnTileSettingClickListener onTileSettingClickListener,
	SceneTile.OnTileClickListener onTileClickListener) {
		
		this.listSceneData = listSceneData;
		
		// Width and height are worked out in the units that Utils.convertPxOrDip and
		// getWindowHeightDip return, then turned back into layout sizes with convertDipOrPx. If dw
		// comes out as 360, width is (360 - 74 - 8) / 2 = 139; a window height of 640 gives (640 -
		// 120) / 4 = 130.
		int dw = Utils.getWindowPxWidth(getContext());
		dw = Utils.convertPxOrDip(getContext(), dw);
		
		int width = (dw - 74 - 8) / 2;
		int height = (SystemContext.getInstance(getContext()).getWindowHeightDip() - 120) / 4;
		
		LayoutParams params = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = Utils.convertDipOrPx(getContext(), width);
		params.height = Utils.convertDipOrPx(getContext(), height);
		// The margins of 6 are set directly, without the conversion that width and height go
		// through.
		params.leftMargin = 6;
		params.rightMargin = 6;
		params.topMargin = 6;
		params.bottomMargin = 6;
		
		// two tiles per row, four rows
		int size = listSceneData.size();
		// Index i goes into row i / 2: items 0 and 1 go to ll1, items 2 and 3 to ll2, and so on.
		// Items from index 8 on match no case and are not shown.
		for (int i = 0; i < size; i++) {
			switch (i) {
				case 0:
				case 1: {
					SceneTile tile = new SceneTile(getContext());
					tile.setData(listSceneData.get(i));
					tile.onTileLongClickListener = onTileLongClickListener;
					tile.onTileSettingClickListener = onTileSettingClickListener;
					tile.onTileClickListener = onTileClickListener;
					
					ll1.addView(tile, params);
				}
				break;
				
				case 2:
				case 3: {
					SceneTile tile = new SceneTile(getContext());
					tile.setData(listSceneData.get(i));
					tile.onTileLongClickListener = onTileLongClickListener;
					tile.onTileSettingClickListener = onTileSettingClickListener;
					tile.onTileClickListener = onTileClickListener;
					
					ll2.addView(tile, params);
				}
				break;
				
				case 4:
				case 5: {
					SceneTile tile = new SceneTile(getContext());
					tile.setData(listSceneData.get(i));
					tile.onTileLongClickListener = onTileLongClickListener;
					tile.onTileSettingClickListener = onTileSettingClickListener;
					tile.onTileClickListener = onTileClickListener;
					
					ll3.addView(tile, params);
				}
				break;
				
				case 6:
				case 7: {
					SceneTile tile = new SceneTile(getContext());
					tile.setData(listSceneData.get(i));
					tile.onTileLongClickListener = onTileLongClickListener;
					tile.onTileSettingClickListener = onTileSettingClickListener;
					tile.onTileClickListener = onTileClickListener;
					
					ll4.addView(tile, params);
				}
				break;
			}
		}
	}
	
	public void setAddTile(AddTile tile) {
		int dw = Utils.getWindowPxWidth(getContext());
		dw = Utils.convertPxOrDip(getContext(), dw);
		
		int width = (dw - 74 - 8) / 2;
		int height = (SystemContext.getInstance(getContext()).getWindowHeightDip() - 120) / 4;
		
		LayoutParams params = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = Utils.convertDipOrPx(getContext(), width);
		params.height = Utils.convertDipOrPx(getContext(), height);
		params.leftMargin = 6;
		params.rightMargin = 6;
		params.topMargin = 6;
		params.bottomMargin = 6;
		
		// the add tile goes into the slot after the last scene tile
		int size = listSceneData.size();
		// The add tile takes the slot at index size. With 3 scenes, ll1 holds two tiles and ll2
		// holds one, so the add tile lands beside that one in ll2. With 8 or more scenes no case
		// matches and the tile is not added.
		switch (size) {
			case 0:
			case 1: {
				ll1.addView(tile, params);
			}
			break;
			
			case 2:
			case 3: {
				ll2.addView(tile, params);
			}
			break;
			
			case 4:
			case 5: {
				ll3.addView(tile, params);
			}
			break;
			
			case 6:
			case 7: {
				ll4.addView(tile, params);
			}
			break;
		}
	}
}
