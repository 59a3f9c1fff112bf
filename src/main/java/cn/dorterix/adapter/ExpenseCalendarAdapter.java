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

import mobi.lorvirio.tomato.restclient.po.pay.DorteRixPayInfo;

/**
 * 消费记录列表的Adapter类：每行显示说明和日期
 */
public class ExpenseCalendarAdapter extends BaseAdapter {

	class ViewHolder {
		TextView tvDesc;
		TextView tvDate;
	}

	private Context mContext;
	private List<DorteRixPayInfo> items = new ArrayList<DorteRixPayInfo>();

	public ExpenseCalendarAdapter(Context context, List<DorteRixPayInfo> payList) {
		mContext = context;
		if (payList != null) {
			items.addAll(payList);
		}
	}

	/**
	 * 替换全部数据（null为清空）并刷新
	 */
	public void setItems(List<DorteRixPayInfo> payList) {
		items.clear();
		if (payList != null) {
			items.addAll(payList);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public DorteRixPayInfo getItem(int position) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expense_calendar, null);
			holder = new ViewHolder();
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_expense_desc);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_expense_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DorteRixPayInfo pay = items.get(position);
		holder.tvDesc.setText(pay.getPayDesc());
		holder.tvDate.setText(pay.getPayDate());
		return convertView;
	}
}
