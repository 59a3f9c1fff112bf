/*
 * Shows each SceneData as a row with an on/off icon chosen from its system type and state, its
 * title, an optional group label and a status line. getView reuses rows through a tag-held
 * ViewHolder and wires the play icon, the on/off button and a long press on the whole row to three
 * public listener fields; initItemData then fills the views. For an enabled scene the status line
 * can add the end time of AppSetting's auto-refuse period. Rendering may also write back to
 * AppSetting: it stores a default two-hour period, or turns auto-refuse off once the period has
 * passed.
 */
package cn.dorterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorterix.R;
import cn.dorterix.ui.SceneAddActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;

/**
 * 情景列表Adapter(使用ListView展示定制的情景列表)
 */
public class SceneItemAdapter extends BaseAdapter {

    private Context context;//上下文
    /**
     * Owned copy of the scenes, initialised so it is never null; refilled by setItems.
     */
    private List<SceneData> listSceneDatas = new ArrayList<>();//情景列表数据的集合

    //内部的持有者
    private class ViewHolder {
        public Button btnSceneOnOff;//开关情景的按钮
        public TextView tvSceneName;//情景的名称
        public TextView tvVipName;//vip的名称
        public TextView tvGroupName;//组名的名称
        public TextView tvTimeLeft;//时间剩余
        public ImageView playIcon;//情景播放的图标
    }

    /**
     * 情景列表Adapter的构造方法
     * @param context 上下文
     * @param list 情景资源
     */
    public SceneItemAdapter(Context context, List<SceneData> list) {
        this.context = context;
        if (list != null) {
            listSceneDatas.addAll(list);
        }
    }

    /**
     * 设置View
     * @param recordList 记录列表
     */
    public void setItems(List<SceneData> recordList) {
        // Replaces the contents rather than appending; a null list empties the adapter, and
        // notifyDataSetChanged then rebinds the visible rows.
        listSceneDatas.clear();

        if (recordList != null) {
            listSceneDatas.addAll(recordList);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listSceneDatas.size();
    }

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        // Rows are filled only for a position inside the list; otherwise the view passed in is
        // returned as it came.
        if (listSceneDatas != null && listSceneDatas.size() > 0
                && position < listSceneDatas.size()) {
            // Declared final so the click handlers below capture this scene; each bind installs
            // new handlers, so a recycled row reports the scene it now shows.
            final SceneData sceneData = listSceneDatas.get(position);
            ViewHolder holder = null;
            if (itemView == null) {
                itemView = LayoutInflater.from(context).inflate(
                        R.layout.item_scene_list, null);
                holder = new ViewHolder();

                holder.btnSceneOnOff = (Button) itemView
                        .findViewById(R.id.btnSceneOnOff);
                holder.tvSceneName = (TextView) itemView
                        .findViewById(R.id.tvContactName);
                holder.tvVipName = (TextView) itemView
                        .findViewById(R.id.tvVip);
                holder.tvGroupName = (TextView) itemView
                        .findViewById(R.id.tvGroupName);
                holder.tvTimeLeft = (TextView) itemView
                        .findViewById(R.id.tvVoiceMsgTime);
                holder.playIcon = (ImageView) itemView
                        .findViewById(R.id.imgContactIcon);

                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) itemView.getTag();
            }

            // playSoundListener must be assigned before the icon is tapped.
            holder.playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 触发点击事件
                    playSoundListener.playSound(sceneData);
                }
            });

            holder.btnSceneOnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //触发点击事件
                    switchSceneListener.switchScene(sceneData);
                }
            });
            // Returning true consumes the long press, so no further long-click handling runs for
            // the row.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //触发点击事件
                    deleteSceneListener.deleteScene(sceneData);

                    return true;
                }
            });
            initItemData(holder, position);
        }

        return itemView;
    }

    /**
     * item数据初始化
     * @param holder viewholder
     * @param position 位置
     */
    private void initItemData(ViewHolder holder, int position) {
        // A null entry returns early and leaves the row with whatever text and icon its recycled
        // views last held.
        SceneData scene = listSceneDatas.get(position);
        if (scene == null) {
            return;
        }

        holder.btnSceneOnOff.setBackgroundResource(getBtnBgResourceId(scene));
        holder.tvSceneName.setText(scene.title);
        // Group and status text are cleared first so a recycled row does not keep the previous
        // scene's text when the branches below set nothing.
        holder.tvGroupName.setText("");
        holder.tvTimeLeft.setText("");
        String vipNamebers = scene.vipNumbers;
        // A null, empty or "*" vipNumbers leaves the group label blank; otherwise the group label
        // string shows, and the summary from SceneAddActivity.getGroupThumb appears only when it
        // is longer than one character.
        if (vipNamebers == null || "".equals(vipNamebers) || "*".equals(vipNamebers)) {
            holder.tvVipName.setText("");
        } else {
            holder.tvVipName.setText(R.string.group);
            String groupDesc = SceneAddActivity.getGroupThumb(context, scene.vipNumbers);
            if (groupDesc.length() > 1) {
                holder.tvGroupName.setText(groupDesc);
            }
        }
        if (scene.isEnabled) {
            String st = "已开启";
            if (AppSetting.getInstance(context).isAutoRefuse()) {
                // The auto-refuse period in milliseconds: for example, 0 days, 1 hour and 30
                // minutes gives 3,600,000 + 1,800,000 = 5,400,000.
                long tm = AppSetting.getInstance(context).getDay() * 24 * 60 * 60 * 1000
                        + AppSetting.getInstance(context).getHour() * 60 * 60 * 1000
                        + AppSetting.getInstance(context).getMinute() * 60 * 1000;
                // A zero period falls back to two hours (7,200,000 ms) and stores hour 2 in
                // AppSetting, so later binds read the same period.
                if (tm == 0) {
                    tm = 2 * 60 * 60 * 1000;
                    AppSetting.getInstance(context).setHour(2);
                }
                long refuseStartTim = AppSetting.getInstance(context).getAutoRefuseStartTime();
                Date dt = new Date(refuseStartTim + tm);
                // Milliseconds left until the period ends. For example, a start at 10:00 with a
                // two-hour period, bound at 11:15, leaves 45 minutes and appends the start day
                // with 12:00 as the end.
                long second = refuseStartTim + tm - (new Date().getTime());
                if (second >= 0) {
                    // The Date getters read the fields in the device's default time zone, and only
                    // day of month, hour and minute are shown, so the month is not part of the
                    // text.
                    String str = String.format(Locale.CHINA, ",自动拒接至 %02d-%02d:%02d",
                            dt.getDate(), dt.getHours(), dt.getMinutes());
                    st = st + str;
                } else {
                    // Once the end time has passed, rendering the row switches auto-refuse off in
                    // AppSetting, so later binds show only the enabled text.
                    AppSetting.getInstance(context).setAutoRefuse(false);
                }
            }
            holder.tvTimeLeft.setText(st);
        } else {
            holder.tvTimeLeft.setText(R.string.not_startup);
        }
    }

    /**
     * Maps sysType and isEnabled to an on or off icon; equals is called on the literals, so a null
     * or unknown sysType gets the default icon instead of throwing.
     */
    private int getBtnBgResourceId(SceneData scene) {
        if (scene.isEnabled) {
            if ("flying".equals(scene.sysType)) {
                return R.drawable.icon_flight_on;
            } else if ("bath".equals(scene.sysType)) {
                return R.drawable.icon_bath_on;
            } else if ("driving".equals(scene.sysType)) {
                return R.drawable.icon_drive_on;
            } else if ("sport".equals(scene.sysType)) {
                return R.drawable.icon_fitness_on;
            } else if ("inclass".equals(scene.sysType)) {
                return R.drawable.icon_class_on;
            } else if ("meeting".equals(scene.sysType)) {
                return R.drawable.icon_meetting_on;
            } else if ("sleep".equals(scene.sysType)) {
                return R.drawable.icon_sleep_on;
            } else if ("toilet".equals(scene.sysType)) {
                return R.drawable.icon_toilet_on;
            } else if ("busy".equals(scene.sysType)) {
                return R.drawable.icon_busy_on;
            } else if ("rest".equals(scene.sysType)) {
                return R.drawable.icon_vacation_on;
            } else {
                return R.drawable.icon_default_on;
            }
        } else {
            if ("flying".equals(scene.sysType)) {
                return R.drawable.icon_flight_off;
            } else if ("bath".equals(scene.sysType)) {
                return R.drawable.icon_bath_off;
            } else if ("driving".equals(scene.sysType)) {
                return R.drawable.icon_drive_off;
            } else if ("sport".equals(scene.sysType)) {
                return R.drawable.icon_fitness_off;
            } else if ("inclass".equals(scene.sysType)) {
                return R.drawable.icon_class_off;
            } else if ("meeting".equals(scene.sysType)) {
                return R.drawable.icon_meetting_off;
            } else if ("sleep".equals(scene.sysType)) {
                return R.drawable.icon_sleep_off;
            } else if ("toilet".equals(scene.sysType)) {
                return R.drawable.icon_toilet_off;
            } else if ("busy".equals(scene.sysType)) {
                return R.drawable.icon_busy_off;
            } else if ("rest".equals(scene.sysType)) {
                return R.drawable.icon_vacation_off;
            } else {
                return R.drawable.icon_default_off;
            }
        }
    }

    /**
     * 情景开关的监听器
     */
    public interface OnSwitchSceneListener {
        /**
         * 点击情景的开关按钮时的方法
         * @param scene 情景
         */
        public void switchScene(SceneData scene);
    }

    /**
     * 声音播放的监听
     */
    public interface OnPlaySceneSoundListener {
        /**
         * 列表上的播放按钮按下时的方法
         * @param scene 情景
         */
        public void playSound(SceneData scene);
    }

    /**
     * 情景删除的监听
     */
    public interface OnDeleteSceneListener {
        /**
         * 删除情景
         * @param scene 情景
         */
        public void deleteScene(SceneData scene);
    }

    /**
     * The click handlers call these listener fields directly when a control is used, so each must
     * be assigned before its control is touched.
     */
    public OnSwitchSceneListener switchSceneListener;

    public OnPlaySceneSoundListener playSoundListener;

    public OnDeleteSceneListener deleteSceneListener;
}
