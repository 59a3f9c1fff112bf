/*
 * Builds a tappable tile from an inflated layout and forwards its clicks to a public listener
 * field. The constructor inflates the layout into this view, finds the tile and attaches the click
 * handler, once per instance.
 */
package cn.dorterix.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.dorterix.R;

public class AddTile extends LinearLayout {
    private RelativeLayout llTile;

    public AddTile(Context context) {
        this(context, null);
    }

    public AddTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot set to true, the inflated layout becomes a child of this LinearLayout,
        // so findViewById can find llTile inside it.
        LayoutInflater.from(context).inflate(R.layout.item_scene_tile_add, this, true);
        registerView();
        initListerner();

    }

    private void registerView() {
        llTile = (RelativeLayout) findViewById(R.id.llTile);
        llTile.setBackgroundResource(R.xml.tile_scene_add_disable);
    }

    private void initListerner() {
        llTile.setOnClickListener(onAddClickListener);
    }

    private View.OnClickListener onAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is called without a check, so callers must assign onTileClickListener
            // before the tile is tapped.
            onTileClickListener.getTileClick();
        }
    };

    public interface OnTileClickListener {
        void getTileClick();
    }

    public OnTileClickListener onTileClickListener;
}
