/*
 * Binds RecordData entries to rows that show a title, the making day and two buttons: one reports
 * the record to onSetClickListener and the other to onDelClickListener. The record list is an
 * owned copy, set by the constructor or replaced by setItems, which triggers a redraw. getView
 * reuses rows through the holder stored as the view tag and rebinds holder.ring on each call, so
 * every click handler reports the record the row currently shows.
 */
package cn.dorterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorterix.R;

import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.RecordData;

/**
 * 铃声记录表的Adapter类
 */
public class RecordListAdapter extends BaseAdapter {

    /**
     * Child-view cache kept in the row's tag; btnBuy holds the view whose id is btnCheck.
     */
    class ViewHolder {
        Button btnBuy; //购买按钮
        Button btnRemove;//移除按钮
        TextView txtvTitle;//标题
        TextView txtvSub;//副标题
        RecordData ring;//Ring的描述
        LinearLayout llName;//点击整块的左边
    }

    /**
     * Owned copy of the records; positions given to getItem and getView must lie within its size,
     * or ArrayList throws.
     */
    private List<RecordData> items = new ArrayList<RecordData>();//记录列表

    private Context mContext;//上下文
    public boolean isSetScene = false;
    public boolean isVip = false;//是否vip
    public OnSetClickListener onSetClickListener; //购买按钮事件
    public OnTryClickListener onTryClickListener;//试听按钮事件
    public OnDelClickListener onDelClickListener;//移除按钮事件

    /**
     * 铃声列表的构造器
     *
     * @param context    上下文
     * @param recordList 记录列表
     */
    public RecordListAdapter(Context context, List<RecordData> recordList) {
        mContext = context;
        if (recordList != null) {
            items.addAll(recordList);
        }
    }

    /**
     * 设置View的方法
     *
     * @param recordList 记录列表
     */
    public void setItems(List<RecordData> recordList) {
        // Clears and then copies, so the list is replaced; a null list yields no rows before
        // notifyDataSetChanged asks the ListView to redraw.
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
    public RecordData getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so a given record's id changes when setItems reorders or
        // reloads the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ViewHolder holder;
        // At this point convertView and itemView are the same reference, so this test decides
        // between inflating a new row and reusing the old one.
        if (convertView == null) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_cus_record, null);
            holder = new ViewHolder();
            holder.txtvTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            holder.txtvSub = (TextView) itemView.findViewById(R.id.txtNote);
            holder.btnBuy = (Button) itemView.findViewById(R.id.btnCheck);
            holder.llName = (LinearLayout) itemView.findViewById(R.id.llName);
            holder.btnRemove = (Button) itemView.findViewById(R.id.btnRemove);

            itemView.setTag(holder);
        } else {
            //noinspection ConstantConditions
            holder = (ViewHolder) itemView.getTag();
        }

        holder.txtvTitle.setText(items.get(position).getTitle());
        holder.txtvSub.setText(items.get(position).makingDay);

        RecordData ring = items.get(position);
        holder.ring = ring;

        isVip = true;
        if (isVip) {
            holder.btnBuy.setBackgroundResource(R.drawable.btn_bggrey);
            holder.btnBuy.setText("选择");
        } else {
            switch (ring.status) {
                case 1:
                    holder.btnBuy.setBackgroundResource(R.drawable.btn_bggrey);
                    holder.btnBuy.setText("选择");
                    break;
                case 2:
                    holder.btnBuy.setBackgroundResource(R.color.color_bg);
                    holder.btnBuy.setText("已使用");
                    break;
                default:
                    break;
            }
        }

        // Looks up holder.ring at click time, so a recycled row reports the record it shows now;
        // onSetClickListener must be assigned before the first click.
        holder.btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetClickListener.getRing(holder.ring);
            }
        });

        // The remove button reports through onDelClickListener, so that listener must be set
        // before a remove click.
        holder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelClickListener.getRing(holder.ring);
            }
        });

        return itemView;
    }

    /**
     * onSetClick按钮被按下的事件监听器
     */
    public interface OnSetClickListener {
        /**
         * Receives the row's record when its select button is clicked.
         */
        public void getRing(RecordData ring);
    }

    /**
     * onTry按钮被按下的事件监听器
     */
    public interface OnTryClickListener {
        public void getRing(RecordData ring);
    }

    /**
     * onDel按钮被按下的事件监听器
     */
    public interface OnDelClickListener {
        public void getRing(RecordData ring);
    }
}
