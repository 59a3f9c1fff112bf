/*
 * Binds each voice message in a list to a row showing a read or unread icon and the time given by
 * Utils.getDateStr. getView inflates item_vm_detail only when no row is offered for reuse, keeps
 * the row's views in a holder stored as the view tag, and resets the icon and time on every call
 * so a recycled row never shows the previous message.
 */
package cn.dorterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorterix.R;

import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.VoiceMsgData;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class VmDetailAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * Kept as passed and not copied, so the row count follows the caller's list.
	 */
	private List<VoiceMsgData> msglist;
	
	public VmDetailAdapter(Context context, List<VoiceMsgData> msglist) {
		mContext = context;
		this.msglist = msglist;
	}

	@Override
	public int getCount() {
		return msglist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		vmdViewHolder holder = null;
		
		VoiceMsgData msg = msglist.get(position);
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vm_detail, null);
			holder = new vmdViewHolder();
			holder.imgState = (ImageView)convertView.findViewById(R.id.imgVmReadState);
            holder.imgBg = (ImageView)convertView.findViewById(R.id.imgMsgBg);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tvMsgTime);
            convertView.setTag(holder);
		} else {
			holder = (vmdViewHolder)convertView.getTag();
		}
		if (msg.isRead) {
			holder.imgState.setImageResource(R.drawable.icon_read1);
		} else {
			holder.imgState.setImageResource(R.drawable.icon_unread1);
		}
		String timetips = Utils.getDateStr(msg.date);
		holder.tvTime.setText(timetips);
		return convertView;
	}
	
	/**
	 * Holder cached on each row's tag so findViewById runs once per inflated row rather than once
	 * per bind.
	 */
	class vmdViewHolder {
		ImageView imgState;
		ImageView imgBg;
		TextView tvTime;
	}

}
