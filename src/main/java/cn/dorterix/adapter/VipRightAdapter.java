/*
 * Shows each group permission as a name and a description built from a template. getView reuses
 * rows through a tag-held ViewHolder and fills the template's {0} placeholder from the
 * permission's type and value.
 */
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

import mobi.lorvirio.tomato.restclient.po.DorteRixGroupPerMapInfo;

/**
 * vip对象的Adapter类
 */
public class VipRightAdapter extends BaseAdapter {

    /**
     * vip持有者的中转
     */
    class ViewHolder {
        // 组权限名称
        TextView perName;

        // 权限模块描述
        TextView perDesc;
    }

    @SuppressWarnings("FieldCanBeLocal")
    private Context mContext;

    /**
     * Owned copy of the permissions, replaced by setItems.
     */
    private List<DorteRixGroupPerMapInfo> items = new ArrayList<DorteRixGroupPerMapInfo>();

    /**
     * VipRight的构造器
     *
     * @param context      上下文
     * @param perApplyList pre的应用列表
     */
    public VipRightAdapter(Context context,
                           List<DorteRixGroupPerMapInfo> perApplyList) {
        mContext = context;
        if (perApplyList != null) {
            items.addAll(perApplyList);
        }
    }

    /**
     * Adapter设置View的方法
     *
     * @param perApplyList pre的应用列表
     */
    public void setItems(List<DorteRixGroupPerMapInfo> perApplyList) {
        // Clears and then copies; a null list leaves no rows.
        items.clear();

        if (perApplyList != null) {
            items.addAll(perApplyList);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DorteRixGroupPerMapInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        View itemView = convertView;

        if (itemView == null) {
            itemView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_vip_right, null);
            holder = new ViewHolder();
            holder.perDesc = (TextView) itemView
                    .findViewById(R.id.tv_vip_right_desc);
            holder.perName = (TextView) itemView
                    .findViewById(R.id.tv_vip_right_name);
            itemView.setTag(holder);
        } else {
            //noinspection ConstantConditions
            holder = (ViewHolder) itemView.getTag();
        }

        DorteRixGroupPerMapInfo perInfo = items.get(position);
        holder.perName.setText(perInfo.getName());
        // The template must not be null, since indexOf is called on it next.
        String desc = perInfo.getPerDistModel();

        // Only templates containing {0} are rewritten, and String.replace substitutes every
        // occurrence. For example, type "1", value 5 and template "最多{0}个" give "最多5个"; type "0"
        // with value "1" puts 可以 in the placeholder.
        if (!(desc.indexOf("{0}") == -1)) {
            if ("0".equals(perInfo.getPerType())) {// 类型为0时，值为"1"则{0}表示可以，否则{0}表示不可以
                desc = desc.replace("{0}", "1".equals(perInfo.getPerValue()) ? "可以" : "不可以");
            } else {
                // Concatenating with an empty string turns the value into text whatever its type;
                // a null value becomes "null".
                desc = desc.replace("{0}", "" + perInfo.getPerValue());
            }
        }
        holder.perDesc.setText(desc);

        return itemView;
    }
}
