/*
 * Shows one row per voice-message contact with photo, display name, last message time and an
 * unread badge. The constructor keeps the caller's list itself, so the row count follows it.
 * getView inflates a row only when none is offered for reuse, keeps its views in a holder on the
 * tag, and rewrites the badge, texts and photo on every bind.
 */
package cn.dorterix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorterix.R;

import java.util.ArrayList;

import mobi.lorvirio.tomato.restclient.po.VoiceMsgContact;
import mobi.lorvirio.tomato.restclient.util.Utils;

/**
 * @Description 语音留言列表的数据显示
 */
public class VoiceMailContactAdapter extends BaseAdapter {

	private ArrayList<VoiceMsgContact> contactList;
	private Context mContext;
	
	public VoiceMailContactAdapter(Context context, ArrayList<VoiceMsgContact> contactlist) {
		mContext = context;
		contactList = contactlist;
	}

	@Override
	public int getCount() {
		return contactList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VmViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_voicemsg_contact, null);
			holder = new VmViewHolder();
			holder.imgIcon = (ImageView)convertView.findViewById(R.id.imgContactIcon);
			holder.tvContactName = (TextView)convertView.findViewById(R.id.tvContactName);
			holder.tvLastTime = (TextView)convertView.findViewById(R.id.tvVoiceMsgTime);
			holder.flNum = (FrameLayout)convertView.findViewById(R.id.flNumTips);
			holder.tvNewVoiceNum = (TextView)convertView.findViewById(R.id.tvVoiceMsgNum);
            convertView.setTag(holder);
		} else {
			holder = (VmViewHolder)convertView.getTag();
		}
		
		VoiceMsgContact msg = contactList.get(position);
		
		//设置新消息数
		if (msg.unRead > 0) {
			holder.flNum.setVisibility(View.VISIBLE);
			if (msg.unRead > 10) {
				holder.tvNewVoiceNum.setText("10+");
			} else {
				holder.tvNewVoiceNum.setText(""+msg.unRead);
			}
		} else {
			holder.flNum.setVisibility(View.GONE);
		}
		String timetips = Utils.getDateStr(msg.date);
		//最后一条消息时间
		holder.tvLastTime.setText(timetips);
		//设置联系人名称
		holder.tvContactName.setText(msg.displayName);
		//设置联系人照片
		if (msg.icon != null) {
			// If rewinding fails the trace is printed and decoding still runs from wherever the
			// stream stands.
			try {
				// An earlier bind of this contact has read the stream, so it is rewound first.
				msg.icon.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The bitmap is decoded again on each bind; nothing is cached between calls.
			Bitmap bitmap = BitmapFactory.decodeStream(msg.icon);
			holder.imgIcon.setImageBitmap(bitmap);
		} else {
			// A recycled row must not keep the previous contact's photo.
			holder.imgIcon.setImageBitmap(null);
		}
		
		return convertView;
	}
	
	private class VmViewHolder {
		ImageView imgIcon;
		TextView tvContactName;
		TextView tvLastTime;
		FrameLayout flNum;
		TextView tvNewVoiceNum;
	}

}
