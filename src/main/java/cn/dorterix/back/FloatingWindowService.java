/*
 * Keeps a draggable floating icon and a panel that the icon toggles as system-alert overlay
 * windows, and shows them only while a home-screen app is in front. onCreate reads the display
 * size, collects the home packages once and builds both windows, attaching them at once if the
 * floating-icon setting is on. A SHOW start command begins a handler loop that checks the top task
 * every second and adds or removes both windows together; HIDE stops the loop and detaches them.
 * The window manager, both layout params and the added and enabled flags are static, shared by the
 * loop, the touch listener and the lifecycle methods.
 */
package cn.dorterix.back;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import cn.dorterix.view.widget.FloatView;
import cn.dorterix.view.widget.FlowIcon;

import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.context.SystemContext;

public class FloatingWindowService extends Service {

    private static final int  HANDLE_CHECK_ACTIVITY = 200;

    /**
     * Intent extra key holding OPERATION_SHOW or OPERATION_HIDE for onStart.
     */
    public static final String OPERATION = "operation";
    public static final int OPERATION_SHOW = 100;
    public static final int OPERATION_HIDE = 101;

    /**
     * 定时器，定时进行检测当前应该创建还是应该隐藏
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created on the main thread, so checks run there. Each check reposts
            // itself after 1000 ms, so the loop keeps going until removeMessages clears it.
            switch (msg.what) {
                case HANDLE_CHECK_ACTIVITY:
                    if (isHome()) {
                        // Adds only when the windows are not yet attached and the setting read at
                        // the last onStart is on. Icon and panel are added and removed as a pair.
                        if (!isAdded && isOpen) {
                            wm.addView(floatPanel, panelParams);
                            wm.addView(floatImg, params);
                            isAdded = true;
                        }
                    } else {
                        // Attachment is judged by the icon's parent rather than by isAdded, so
                        // removal runs only when the windows are attached.
                        if (floatImg.getParent() != null) {
                            wm.removeView(floatImg);
                            wm.removeView(floatPanel);
                            isAdded = false;
                        }
                    }
                    mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_ACTIVITY, 1000);
                    break;
            }

        }
    };

    /**
     * 用于控制圆形的FloatView
     */
    private static WindowManager wm;
    private static WindowManager.LayoutParams params;
    private static WindowManager.LayoutParams panelParams;
    private FloatView floatPanel;
    private FlowIcon floatImg;
    public static boolean isAdded = false;
    /**
     * Copy of the floating-icon setting taken at each onStart and read by the loop.
     */
    private static boolean isOpen = false;

    /**
     * 桌面应用的包名
     */
    private List<String> homeList;
    private ActivityManager mActivityManager;
    private int windowHeight;
    private int windowWith;


    @Override
   public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
  public void onCreate() {
        super.onCreate();
        SystemContext.getInstance(this);
        wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        windowWith = wm.getDefaultDisplay().getWidth();
        // The display size drives the starting corner position, edge snapping and the panel's
        // vertical offset.
        windowHeight = wm.getDefaultDisplay().getHeight();
        homeList = getHomes();
        createFloatView();
    }

    @Override
   public void onDestroy() {
        // Polling stops and this service's windows go with it; a restart adds its own.
        mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
        if (floatImg.getParent() != null) {
            wm.removeView(floatImg);
            wm.removeView(floatPanel);
            isAdded = false;
        }
        // While the setting is still on, the service sends itself a SHOW command so the overlay
        // comes back.
        boolean bOpen = AppSetting.getInstance(this).isIconFloating();
        if(bOpen){
            isAdded = false;
            //启动悬浮窗
            Intent intent = new Intent(this, FloatingWindowService.class);
            intent.putExtra(OPERATION, OPERATION_SHOW);
            startService(intent);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent leaves the current windows and the loop as they are.
        if(intent == null){
            return ;
        }
        isOpen = AppSetting.getInstance(this).isIconFloating();
        // A missing operation counts as HIDE. HIDE stops polling and removes attached windows.
        int op = intent.getIntExtra(OPERATION, OPERATION_HIDE);
        switch (op){
            case OPERATION_SHOW:
                // Pending checks are cleared first so that repeated SHOW commands never run two
                // loops side by side.
                mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
                mHandler.sendEmptyMessage(HANDLE_CHECK_ACTIVITY);
                break;
            case OPERATION_HIDE:
                mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
                if (floatImg.getParent() != null) {
                    wm.removeView(floatImg);
                    wm.removeView(floatPanel);
                    isAdded = false;
                }
                break;
        }
    }

    private void createFloatView() {
        //FloatIcon 图标
        floatImg = new FlowIcon(getApplicationContext());
        wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.type = LayoutParams.TYPE_SYSTEM_ALERT;//系统提示type
        params.format = PixelFormat.RGBA_8888;
        params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        // With no gravity set, the offsets count from the screen centre, so minus half the width
        // and minus half the height put the icon at the top-left corner.
        params.x = -windowWith / 2;
        params.y = -windowHeight / 2;
        floatImg.setOnTouchListener(new OnTouchListener() {

            int lastX, lastY;
            int paramX, paramY;


           @Override
           public boolean onTouch(View v, MotionEvent event) {
               switch(event.getAction()) {
                   // Records the pointer's raw position and the window origin at touch-down; every
                   // move is measured against these, not against the previous move.
                   case MotionEvent.ACTION_DOWN:
                       lastX = (int) event.getRawX();
                       lastY = (int) event.getRawY();
                       paramX = params.x;
                       paramY = params.y;
                       break;
                   case MotionEvent.ACTION_UP:
                   case MotionEvent.ACTION_OUTSIDE:
                       int udx = (int)Math.abs(event.getRawX() - lastX);
                       int udy = (int)Math.abs(event.getRawY() - lastY);

                       // 设置图标
                       if (params.x < 0) {
                           params.x = -windowWith / 2;
                           floatImg.setPosStatus(0);
                       } else {
                           floatImg.setPosStatus(1);
                           params.x = windowWith / 2 - floatImg.getWidth()/2;
                       }

                       wm.updateViewLayout(floatImg, params);

                       // The icon's centre-based y is moved into the panel's top-based frame by
                       // adding half the screen height, pushed down 10 more, and capped at half
                       // the screen height.
                       panelParams.y = params.y + windowHeight / 2 + params.height + 10;
                       if (panelParams.y > (windowHeight / 2)) {
                           panelParams.y = windowHeight / 2;
                       }

                       // 点击
                       if (udx < 10 && udy < 10) {
                    	   Log.d("FLOATING", "++++++floating button+++++++clicked");
                           // 已显示则隐藏面板
                           if (floatPanel.getVisibility() == View.VISIBLE) {
                               floatPanel.setVisibility(View.GONE);
                           } else {
                               // 更新显示位置
                               wm.updateViewLayout(floatPanel, panelParams);
                               floatPanel.setVisibility(View.VISIBLE);
                           }
                       }
                       break;
                   case MotionEvent.ACTION_MOVE:
                       int dx = (int) event.getRawX() - lastX;
                       int dy = (int) event.getRawY() - lastY;
                       // The 10 px dead zone keeps small jitter from moving the icon. For example,
                       // a touch-down at (100,200) with the origin at (-540,-960), followed by a
                       // move to (130,205), gives dx 30, so the icon goes to (-510,-955).
                       if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                           params.x = paramX + dx;
                           params.y = paramY + dy;
                           // 更新悬浮球控件位置
                           wm.updateViewLayout(floatImg, params);
                       }
                       break;
               }
               return true;
           }

       });

        //FloatPanel 图标
        //初始化
        panelParams = new LayoutParams();
        panelParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        panelParams.format = PixelFormat.RGBA_8888;
        //需要获取焦点
        panelParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        panelParams.width = LayoutParams.WRAP_CONTENT;
        panelParams.height = LayoutParams.WRAP_CONTENT;
        // The panel is anchored to the top, so its y is a distance from the top edge, unlike the
        // icon's centre-based offset.
        panelParams.gravity = Gravity.TOP;
        panelParams.y = 80;
        floatPanel = new FloatView(getApplicationContext());
        floatPanel.setVisibility(View.GONE);
        if(AppSetting.getInstance(this).isIconFloating()){
            wm.addView(floatPanel, panelParams);
            wm.addView(floatImg, params);
            isAdded =true;
        }
    }
    /**
     * get HOME show
     */
    private List<String> getHomes() {
        List<String> names= new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent =new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Package names of every activity that answers the home intent. They are read once in
        // onCreate, so a launcher added later is not counted.
        List<ResolveInfo> resolveInfo =packageManager.queryIntentActivities(
                intent,PackageManager.MATCH_DEFAULT_ONLY);
        for(ResolveInfo ri : resolveInfo){
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    /**
     * 判断当前是不是位于 HOME
     */
    public boolean isHome() {
        if (mActivityManager == null)
            mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is read. If none is returned the answer is false and the loop removes
        // the windows.
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        if (rti != null && rti.size() > 0)
            return homeList.contains(rti.get(0).topActivity.getPackageName());
        else return false;
    }

}
