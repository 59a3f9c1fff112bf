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

import mobi.lorvirio.tomato.restclient.po.DorteRixGroupInfo;

/**
 * 可购买的VIP组列表的Adapter类：每行显示组名、组内各项权限（用VipRightAdapter生成）和购买按钮
 */
public class BuyGroupAdapter extends BaseAdapter {

	/**
	 * 点击购买按钮的回调
	 */
	public interface OnBuyClickListener {
		void buy(DorteRixGroupInfo group);
	}

	class ViewHolder {
		TextView tvGroupName;
		LinearLayout llContainer;
		Button btnAddGroup;
	}

	public OnBuyClickListener buyListener;

	private Context mContext;
	private List<DorteRixGroupInfo> items = new ArrayList<DorteRixGroupInfo>();
	private VipRightAdapter rightAdapter;

	public BuyGroupAdapter(Context context, List<DorteRixGroupInfo> groupList, VipRightAdapter rightAdapter) {
		mContext = context;
		this.rightAdapter = rightAdapter;
		if (groupList != null) {
			items.addAll(groupList);
		}
	}

	/**
	 * 替换全部数据（null为清空）并刷新
	 */
	public void setItems(List<DorteRixGroupInfo> groupList) {
		items.clear();
		if (groupList != null) {
			items.addAll(groupList);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public DorteRixGroupInfo getItem(int position) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_can_buy, null);
			holder = new ViewHolder();
			holder.tvGroupName = (TextView) convertView.findViewById(R.id.tv_groupName);
			holder.llContainer = (LinearLayout) convertView.findViewById(R.id.llContainer);
			holder.btnAddGroup = (Button) convertView.findViewById(R.id.btn_add_group);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DorteRixGroupInfo group = items.get(position);
		holder.tvGroupName.setText(group.getGroupName());

		// 组内权限逐行生成，复用的行先清空
		holder.llContainer.removeAllViews();
		rightAdapter.setItems(group.getPerInfoList());
		for (int i = 0; i < rightAdapter.getCount(); i++) {
			holder.llContainer.addView(rightAdapter.getView(i, null, holder.llContainer));
		}

		holder.btnAddGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buyListener != null) {
					buyListener.buy(group);
				}
			}
		});
		return convertView;
	}
}
