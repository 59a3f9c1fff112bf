package cn.dorterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorterix.R;

import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.CatalogData;

/**
 * 铃音库目录列表的Adapter类。第0行固定为“自定义录音”，第n行为第n-1个目录
 * （ShopActivity按此对应位置）。
 */
public class ProCatalogListAdapter extends BaseAdapter {

	class ViewHolder {
		ImageView catalogImage;
		TextView txtCatName;
	}

	private Context mContext;
	private List<CatalogData> items = new ArrayList<CatalogData>();

	public ProCatalogListAdapter(Context context, List<CatalogData> catalogList) {
		mContext = context;
		if (catalogList != null) {
			items.addAll(catalogList);
		}
	}

	/**
	 * 替换全部目录（null为清空）并刷新
	 */
	public void setItems(List<CatalogData> catalogList) {
		items.clear();
		if (catalogList != null) {
			items.addAll(catalogList);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 多出的一行是自定义录音
		return items.size() + 1;
	}

	/**
	 * 第0行（自定义录音）返回null
	 */
	@Override
	public CatalogData getItem(int position) {
		return position == 0 ? null : items.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shop_catalog, null);
			holder = new ViewHolder();
			holder.catalogImage = (ImageView) convertView.findViewById(R.id.catalog_image);
			holder.txtCatName = (TextView) convertView.findViewById(R.id.txtCatName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == 0) {
			holder.catalogImage.setImageResource(R.drawable.icon_record);
			holder.txtCatName.setText(R.string.diyRecord);
		} else {
			holder.catalogImage.setImageResource(R.drawable.icon_store);
			holder.txtCatName.setText(items.get(position - 1).catalogName);
		}
		return convertView;
	}
}
