/*
 * Lists voice messages as rows with the caller number, a contact name looked up from that number,
 * the full timestamp and a read marker. The adapter keeps its own copy: the constructor and
 * setItems copy from the given list, so later changes to the caller's list are not seen until
 * setItems runs again, which also refreshes the view. getView reuses rows through a holder on the
 * view tag and sets every field on each bind.
 */
package cn.dorterix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorterix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.VoiceMsgData;
import mobi.lorvirio.tomato.restclient.util.Utils;

/**
 * @Description 私密语音
 */
public class VoiceMailAdapter extends BaseAdapter
{

    private Context mContext;
    private List<VoiceMsgData> items = new ArrayList<VoiceMsgData>();

    public VoiceMailAdapter(Context context, List<VoiceMsgData> contactlist)
    {
        mContext = context;
        if (contactlist != null)
        {
            items.addAll(contactlist);
        }
    }

    public void setItems(List<VoiceMsgData> contactlist)
    {
        // Cleared first so that a null argument empties the list rather than keeping stale rows.
        items.clear();
        if (contactlist != null)
        {
            items.addAll(contactlist);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public VoiceMsgData getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Position doubles as the id, so ids are not stable across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_voice_mail, null);
            holder = new ViewHolder();

            holder.txtvTitle = (TextView) convertView.findViewById(R.id.txtNumber);
            holder.txtvSub = (TextView) convertView.findViewById(R.id.txtTime);
            holder.txtvName = (TextView) convertView.findViewById(R.id.txtName);
            holder.img = (ImageView) convertView.findViewById(R.id.imgVoiceMail);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtvTitle.setText(items.get(position).fromNumber);

        // The pattern gives every field a Chinese unit suffix; for example a time of 9:05:03 comes
        // out as 09时05分03秒.
        SimpleDateFormat temp = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        String date = temp.format(items.get(position).date);
        holder.txtvSub.setText(date);

        // 设置联系人信息
        String name = Utils.lookupPersonName(mContext, items.get(position).fromNumber);
        // A number with no matching contact shows the placeholder name instead of an empty field.
        if (name == null) name = "未命名";
        holder.txtvName.setText(name);

        // Read rows are greyed and unread rows darkened. Both branches set the colours and the
        // icon, because a reused row keeps whatever the last bind left.
        if (items.get(position).isRead)
        {
            holder.txtvTitle.setTextColor(Color.parseColor("#FF999999"));
            holder.txtvName.setTextColor(Color.parseColor("#FF999999"));

            holder.img.setImageResource(R.drawable.icon_read);
        }
        else
        {
            holder.txtvTitle.setTextColor(Color.parseColor("#FF333333"));
            holder.txtvName.setTextColor(Color.parseColor("#FF333333"));

            holder.img.setImageResource(R.drawable.icon_unread);
        }

        return convertView;
    }

    class ViewHolder
    {
        TextView txtvTitle;
        TextView txtvSub;
        TextView txtvName;
        ImageView img;
    }

}
