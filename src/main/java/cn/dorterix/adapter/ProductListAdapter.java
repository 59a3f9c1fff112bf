/*
 * Binds RingData entries to shop rows that show a title, a price-and-expiry line and one or two
 * buy buttons. The adapter keeps its own copy of the rings, set by the constructor or replaced by
 * setItems. getView builds or recycles a row, fills it from the ring at that position and wires
 * its clicks to the public listener fields, which must be assigned before any click. Which buy
 * buttons show depends on AppSetting's two-number registration and, for custom lists, on
 * SystemContext.phoneType.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.lorvirio.tomato.restclient.androidpo.RingData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.context.SystemContext;

/**
 * 铃声Adapter类
 */
public class ProductListAdapter extends BaseAdapter {

    /**
     * Caches a row's child views in the row's tag so a recycled row skips findViewById; ring is
     * rebound on every getView so click handlers read the ring the row shows now.
     */
    class ViewHolder {
        Button btnBuy; //购买按钮
        Button btnBuy2;//购买2号码的铃声按钮
        TextView txtvTitle;//标题
        TextView txtvSub;//副标题
        RingData ring;//Ring的描述
        LinearLayout llName;//点击整块的左边
    }

    /**
     * Owned copy of the caller's list; later edits to the caller's list show only after setItems.
     */
    private List<RingData> items = new ArrayList<RingData>();//铃声列表

    private Context mContext;//上下文
    public boolean isVip = false;//是否vip
    public OnBuyClickListener onBuyClickListener; //购买按钮事件
    public OnBuy2ClickListener onBuy2ClickListener;//2号码购买
    public OnTryClickListener onTryClickListener;//试听按钮事件

    /**
     * Set once in the constructor; when true and two numbers are registered, only one of the two
     * buy buttons is shown, chosen by phone type.
     */
    private boolean isCustom;//是否自定义

    /**
     * 铃声列表的构造器
     * @param context 上下文
     * @param recordList 记录列表
     * @param isCustom 是否自定义
     */
    public ProductListAdapter(Context context, List<RingData> recordList, boolean isCustom) {
        mContext = context;

        if (recordList != null) {
            items.addAll(recordList);
        }

        this.isCustom = isCustom;
    }

    /**
     * 设置View
     * @param recordList 记录列表
     */
    public void setItems(List<RingData> recordList) {
        // Clearing before the copy replaces the old rows instead of appending to them; a null list
        // leaves the adapter empty.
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
    public RingData getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ViewHolder holder;
        if (itemView == null) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_shop_product, null);
            holder = new ViewHolder();
            holder.txtvTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            holder.txtvSub = (TextView) itemView.findViewById(R.id.txtDsp);
            holder.btnBuy = (Button) itemView.findViewById(R.id.btnBuy);
            holder.btnBuy2 = (Button) itemView.findViewById(R.id.btnBuy2);
            holder.llName = (LinearLayout) itemView.findViewById(R.id.llName);

            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        RingData ring = items.get(position);
        holder.ring = ring;

        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);
        String dt = sFormat.format(ring.expDate);
        String strPrice = "";

        // A gap above 0.1 between list price and current price shows both: price 10 with
        // currentPrice 6 gives the original-and-promotion text, while 10 and 10.05 fall to the
        // next branch and show only 10. A zero price with no gap leaves the price text empty.
        if (Math.abs(ring.price - ring.currentPrice) > 0.1) {
            strPrice = "原价" + ring.price + "元，推广价" + ring.currentPrice + "元，";
        } else if (ring.price != 0) {
            strPrice = ring.price + "元，";
        }

        holder.txtvTitle.setText(ring.title);
        holder.txtvSub.setText(strPrice + "有效至" + dt);

        if (AppSetting.getInstance(mContext).haveRegTwoNumber()) {
            holder.btnBuy2.setVisibility(View.VISIBLE);
            holder.btnBuy2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBuy2ClickListener.getRing(holder.ring);
                }
            });
        } else {
            holder.btnBuy2.setVisibility(View.GONE);
        }

        // Both branches set the same select label; only the backgrounds differ, with separate
        // drawables for the one-button and two-button layouts.
        if (AppSetting.getInstance(mContext).haveRegTwoNumber()) {
            holder.btnBuy2.setBackgroundResource(R.drawable.btn_bggrey_2);
            holder.btnBuy2.setText(R.string.select);
            holder.btnBuy.setBackgroundResource(R.drawable.btn_bggrey_1);
            holder.btnBuy.setText(R.string.select);
        } else {
            holder.btnBuy.setBackgroundResource(R.drawable.btn_bggrey);
            holder.btnBuy.setText(R.string.select);
        }

        String isFree = ring.isFree;

        // For custom lists with two registered numbers, this overrides the visibility set above: a
        // sim2 phone type shows only the second button, and any other type shows only the first.
        if (AppSetting.getInstance(mContext).haveRegTwoNumber() && isCustom) {
            if ("sim2".equals(SystemContext.phoneType)) {
                holder.btnBuy.setVisibility(View.GONE);
                holder.btnBuy2.setVisibility(View.VISIBLE);
            } else {
                holder.btnBuy.setVisibility(View.VISIBLE);
                holder.btnBuy2.setVisibility(View.GONE);
            }
        }

        // Reads holder.ring at click time rather than capturing ring, so after recycling a click
        // reports the ring the row now shows; onBuyClickListener must be set first.
        holder.btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBuyClickListener.getRing(holder.ring);
            }
        });

        // A tap on the name area goes to onTryClickListener, using the same holder-based lookup.
        holder.llName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTryClickListener.getRing(holder.ring);
            }
        });

        return itemView;
    }

    /**
     * OnBuy按钮被按下的事件监听器
     */
    public interface OnBuyClickListener {
        public void getRing(RingData ring);
    }

    /**
     * OnBuy2按钮被按下的事件监听器
     */
    public interface OnBuy2ClickListener {
        public void getRing(RingData ring);
    }

    /**
     * OnTry按钮被按下的事件监听器
     */
    public interface OnTryClickListener {
        public void getRing(RingData ring);
    }
}
