package cn.dorterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.dorterix.R;

import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.ContactItemData;
import mobi.lorvirio.tomato.restclient.util.Utils;

/**
 * 选择联系人列表的Adapter类：按拼音首字母分组显示，选中的行显示勾选。
 * 实现SectionIndexer，供SideBar按字母定位（分组以字母的字符值表示，如'A'）。
 */
public class ContactListAdapter extends BaseAdapter implements SectionIndexer {

	class ViewHolder {
		TextView alpha;
		TextView txtName;
		TextView txtNumber;
		Button btnCheck;
	}

	private Context mContext;
	private List<ContactItemData> items = new ArrayList<ContactItemData>();

	/** 已是VIP的号码（逗号分隔），显示为已选中 */
	public String specials = "";
	/** 已在黑名单的号码（逗号分隔） */
	public String outBlack = "";
	/** 已在白名单的号码（逗号分隔） */
	public String outWhite = "";
	/** 为true时标出已在黑/白名单中的号码 */
	public boolean isBlackWhite = false;

	public ContactListAdapter(Context context, List<ContactItemData> contactList) {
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

	/** 某行的分组字母：A-Z，其他为# */
	private String getAlpha(int position) {
		return Utils.getAlpha(items.get(position).getLetter());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_contact, null);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtNumber = (TextView) convertView.findViewById(R.id.txtNumber);
			holder.btnCheck = (Button) convertView.findViewById(R.id.btnCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactItemData data = items.get(position);

		// 每组第一行显示字母标题
		String alpha = getAlpha(position);
		if (position == 0 || !alpha.equals(getAlpha(position - 1))) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(alpha);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}

		String name = data.name;
		if (isBlackWhite) {
			if (outBlack.indexOf(data.number) != -1) {
				name = name + "（黑名单）";
			} else if (outWhite.indexOf(data.number) != -1) {
				name = name + "（白名单）";
			}
		}
		holder.txtName.setText(name);
		holder.txtNumber.setText(data.number);

		// INVISIBLE保留位置，勾选与否名称都对齐
		if (data.isSelected || specials.indexOf(data.number) != -1) {
			holder.btnCheck.setVisibility(View.VISIBLE);
		} else {
			holder.btnCheck.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * @param section 字母的字符值，如'A'
	 * @return 该字母分组的第一行，没有时为-1
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < items.size(); i++) {
			if (getAlpha(i).charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return getAlpha(position).charAt(0);
	}
}
