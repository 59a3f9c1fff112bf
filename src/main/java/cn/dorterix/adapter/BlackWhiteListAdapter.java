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

import mobi.lorvirio.tomato.restclient.androidpo.ContactItemData;

/**
 * 黑白名单（及VIP号码）列表的Adapter类：每行显示名称和号码
 */
public class BlackWhiteListAdapter extends BaseAdapter {

	class ViewHolder {
		TextView txtName;
		TextView txtNumber;
	}

	private Context mContext;
	private List<ContactItemData> items = new ArrayList<ContactItemData>();

	public BlackWhiteListAdapter(Context context, List<ContactItemData> contactList) {
		mContext = context;
		if (contactList != null) {
			items.addAll(contactList);
		}
	}

	/**
	 * 替换全部数据（null为清空）并刷新
	 */
	public void setItems(List<ContactItemData> contactList) {
		items.clear();
		if (contactList != null) {
			items.addAll(contactList);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ContactItemData getItem(int position) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtNumber = (TextView) convertView.findViewById(R.id.txtNumber);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactItemData data = items.get(position);
		// 没有名称的号码显示为未命名
		String name = data.name;
		if (name == null || "".equals(name.trim())) {
			name = "未命名";
		}
		holder.txtName.setText(name);
		holder.txtNumber.setText(data.number);
		return convertView;
	}
}
