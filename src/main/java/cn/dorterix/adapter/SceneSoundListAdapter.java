/*
 * Lists RecordData entries as single-choice rows with a title, date text and a radio-style button
 * whose background marks the row at selectedIndex. The owner sets selectedIndex and must call
 * notifyDataSetChanged to redraw. The list is an owned copy, set by the constructor or replaced by
 * setItems.
 */
package cn.dorterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.dorterix.R;

import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.RecordData;

/**
 * 情景铃声Adapter
 */
public class SceneSoundListAdapter extends BaseAdapter {

    /**
     * 铃声选择列表的持有者
     */
    public final class ViewHolder {
        public TextView txtvTitle;
        public TextView txtvSub;
        public Button btnCheck;
    }

    private List<RecordData> items = new ArrayList<RecordData>();//铃声的集合

    @SuppressWarnings("FieldCanBeLocal")
    private Context mContext;//上下文

    /**
     * -1 matches no position, so no row is marked. setItems leaves it unchanged, so after a reload
     * it still points at the same position in the new list.
     */
    public int selectedIndex = -1;//选择的序号

    /**
     * 构造方法
     *
     * @param context    上下文
     * @param recordList 铃声列表
     */
    public SceneSoundListAdapter(Context context, List<RecordData> recordList) {
        mContext = context;
        if (recordList != null) {
            items.addAll(recordList);
        }
    }

    /**
     * 设置View的方法
     *
     * @param recordList 铃声列表
     */
    public void setItems(List<RecordData> recordList) {
        // Clearing and then copying replaces the rows; a null list empties the adapter.
        items.clear();

        if (recordList != null) {
            items.addAll(recordList);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RecordData getItem(int index) {
        // Throws if index is outside the list, as ArrayList.get does.
        return items.get(index);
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
            itemView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_scene_record, null);
            holder = new ViewHolder();
            holder.txtvTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            holder.txtvSub=(TextView)itemView.findViewById(R.id.txtNote);
            holder.btnCheck = (Button) itemView.findViewById(R.id.btnCheck);

            itemView.setTag(holder);
        } else {
            //noinspection ConstantConditions
            holder = (ViewHolder) itemView.getTag();
        }

        holder.txtvTitle.setText(items.get(position).getTitle());
        holder.txtvSub.setText(items.get(position).getStrDate());

        // Both branches set a background, so a recycled row drops the previous selection mark.
        if (selectedIndex == position) {
            holder.btnCheck.setBackgroundResource(R.drawable.radiobutton_select);
        } else {
            holder.btnCheck.setBackgroundResource(R.drawable.radiobutton_default);
        }

        return itemView;
    }
}
