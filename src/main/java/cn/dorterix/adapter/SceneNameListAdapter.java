/*
 * Lists SceneNameData entries by name, marks the row whose name equals CurName with a visible
 * check button, and greys names already added. The list is an owned copy, set by the constructor
 * or replaced by setItems, and rows are reused through a tag-held ViewHolder.
 */
package cn.dorterix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.dorterix.R;

import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.SceneNameData;

/**
 * 情景名称Adapter的类
 */
public class SceneNameListAdapter extends BaseAdapter {

    class ViewHolder {
        Button btnCheck;
        TextView txtvTitle;
    }

    private List<SceneNameData> items = new ArrayList<>();

    @SuppressWarnings("FieldCanBeLocal")
    private Context mContext;

    /**
     * Name of the selected scene. It is compared with equals, so it must not be null, and every
     * row with the same name gets the check. Changing it redraws nothing until
     * notifyDataSetChanged or the next bind.
     */
    public String CurName = "";

    /**
     * 情景名字的列表adapter构造器
     *
     * @param context          上下文
     * @param sceneNameDataList 数据
     */
    public SceneNameListAdapter(Context context, List<SceneNameData> sceneNameDataList) {
        mContext = context;
        if (sceneNameDataList != null) {
            items.addAll(sceneNameDataList);
        }
    }

    /**
     * 设置View信息
     *
     * @param sceneNameDataList 数据
     */
    public void setItems(List<SceneNameData> sceneNameDataList) {
        // Replaces the contents; a null list leaves the adapter empty.
        items.clear();

        if (sceneNameDataList != null) {
            items.addAll(sceneNameDataList);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SceneNameData getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ViewHolder holder = null;
        if (convertView == null) {
            //xml库声明该view
            itemView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_list_scene_name, null);
            holder = new ViewHolder();
            holder.txtvTitle = (TextView) itemView.findViewById(R.id.txtSceneName);
            holder.btnCheck = (Button) itemView.findViewById(R.id.btnCheck);

            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        //设置所属情景
        holder.txtvTitle.setText(items.get(position).sceneName);

        if (CurName.equals(items.get(position).sceneName)) {//选中
            holder.btnCheck.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so titles line up whether or
            // not a row is checked.
            holder.btnCheck.setVisibility(View.INVISIBLE);
        }

        //设置字体颜色
        if (items.get(position).isAdded) {//是否展示，是为淡色
            // Both branches set a color, so a recycled row never keeps the other row's shade; the
            // strings are parsed as ARGB hex on each bind.
            holder.txtvTitle.setTextColor(Color.parseColor("#FFBFBFBF"));
        } else {
            holder.txtvTitle.setTextColor(Color.parseColor("#FF333333"));
        }

        return itemView;
    }
}
