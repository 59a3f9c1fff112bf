package cn.dorterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorterix.R;

import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.MissingCallData;
import mobi.lorvirio.tomato.restclient.util.Utils;

/**
 * 漏接来电列表的Adapter类
 */
public class MissedCallAdapter extends BaseAdapter {

	class ViewHolder {
		TextView txtName;
		TextView txtNumber;
		TextView txtTime;
		TextView phoneType;
	}

	private Context mContext;
	private List<MissingCallData> items = new ArrayList<MissingCallData>();

	public MissedCallAdapter(Context context, List<MissingCallData> callList) {
		mContext = context;
		if (callList != null) {
			items.addAll(callList);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MissingCallData getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_missing_call, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtNumber = (TextView) convertView.findViewById(R.id.txtNumber);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			holder.phoneType = (TextView) convertView.findViewById(R.id.phoneType);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MissingCallData data = items.get(position);
		// 通讯录中没有的号码显示“未命名”，长按时MissedCallActivity据此提示添加联系人
		String name = Utils.lookupPersonName(mContext, data.fromNumber);
		if (name == null) name = "未命名";
		holder.txtName.setText(name);
		holder.txtNumber.setText(data.fromNumber);
		holder.txtTime.setText(Utils.getDateStr(data.date));
		// 漏接在哪个本机号码上
		holder.phoneType.setText(data.toNumber);
		return convertView;
	}
}
