package cn.dorterix.back;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Vibrator;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.dorterix.R;
import cn.dorterix.adapter.callback.DorteRixCallback;
import cn.dorterix.service.BlackWhiteService;
import cn.dorterix.service.SceneService;
import cn.dorterix.service.UploadFileService;
import cn.dorterix.task.OpenSceneWhenLowBatteryTask;
import cn.dorterix.ui.SettingActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.DorteRixClientConfig;
import mobi.lorvirio.tomato.restclient.context.SystemContext;
import mobi.lorvirio.tomato.restclient.util.Utils;

/**
 * 核心服务
 */
public class PhoneService extends Service {

    private static final String TAG = "PhoneService";

    //电话管理器
    TelephonyManager manager;

    public static String SYNC_KEY = "sync_key";

    private NotificationManager notificationManager;

    private Notification transNotification;

    private Timer timer;

    private static final int TRANS_NOTIFICATION_ID = 10;
    public static final int MESSAGENOTI_ID = 11;
    public static final int MESSAGENOTI_ID2 = 14;
    public static final int MESSAGEMAIL_ID = 12;
    public static final int MESSAGEMAIL_ID2 = 15;

    @Override
    public void onCreate() {
        super.onCreate();
        SystemContext.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //获得电话管理器
        manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        //侦听电话接入方式的状态
        manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        if (AppSetting.getInstance(this).isIconFloating()) {
            Intent show = new Intent(this, FloatingWindowService.class);
            show.putExtra(FloatingWindowService.OPERATION, FloatingWindowService.OPERATION_SHOW);
            startService(show);
        }
        getStatus();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isAutoRefusebc = intent.getBooleanExtra(AppSetting.AUTOREFUSE_BROADCAST, false);
                if (isAutoRefusebc) {
                    getStatus();
                }
            }
        }, new IntentFilter("SCENE_DATA_CHANGE"));
        registerReceiver(transReceiver, new IntentFilter(AppSetting.TRANSCALL_INTENT_ACTION));
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        uploadCreashFile();
    }

    private BroadcastReceiver transReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (transNotification == null) {
                transNotification = new Notification(R.drawable.ic_launcher, "",
                        System.currentTimeMillis());

                Intent nIntent = new Intent(PhoneService.this, SettingActivity.class);
                nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(PhoneService.this, 0,
                        nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                transNotification.flags = Notification.FLAG_NO_CLEAR;
                transNotification.contentIntent = contentIntent;
            }
            notificationManager.cancel(TRANS_NOTIFICATION_ID);
            int tstate = intent.getIntExtra(AppSetting.TRANSCALL_STATE, AppSetting.TRANSCALL_STATE_ALL);
            String msg = "";
            switch (tstate) {
                case AppSetting.TRANSCALL_STATE_ALL:
                    msg = "您设置了无条件转移";
                    if (!AppSetting.getInstance(PhoneService.this).isTransferCalled())
                        return;
                    break;

                case AppSetting.TRANSCALL_STATE_AUTOREFUSE:
                    msg = "您设置自动拒接";
                    if (AppSetting.getInstance(PhoneService.this).isAutoRefuse()) {
                        long tm = AppSetting.getInstance(PhoneService.this).getDay()
                                * 24 * 60 * 60 * 1000
                                + AppSetting.getInstance(PhoneService.this).getHour() * 60
                                * 60 * 1000
                                + AppSetting.getInstance(PhoneService.this).getMinute() * 60
                                * 1000;
                        long refuseStartTim = AppSetting.getInstance(PhoneService.this)
                                .getAutoRefuseStartTime();
                        Date dt = new Date(refuseStartTim + tm);
                        String str = ",拒接至 "
                                + String.format(Locale.CHINA, "%02d-%02d:%02d", dt.getDate(),
                                dt.getHours(), dt.getMinutes());
                        msg += str;
                    } else {
                        return;
                    }
                    break;
                case AppSetting.TRANSCALL_STATE_ALL2:
                    msg = "您副卡设置了无条件转移";
                    if (!AppSetting.getInstance(PhoneService.this).isTransferCalled2())
                        return;
                    break;
            }
            transNotification.setLatestEventInfo(PhoneService.this, getString(R.string.app_name),
                    msg, transNotification.contentIntent);
            notificationManager.notify(TRANS_NOTIFICATION_ID, transNotification);
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * 震动
     */
    private void vibrator() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * 监听去电，对方接通时震动提示
     */
    private void startListenOutCall() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                int callState = manager.getCallState();
                Log.i("TestService", "开始.........." + Thread.currentThread().getName());
                long threadStart = System.currentTimeMillis();
                try {
                    Process process = Runtime.getRuntime().exec("logcat -v time -b radio");
                    InputStream inputstream = process.getInputStream();
                    InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
                    BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
                    String str = null;
                    long dialingStart = 0;
                    boolean enableVibrator = false;
                    boolean isAlert = false;
                    while ((str = bufferedreader.readLine()) != null) {
                        if (callState == TelephonyManager.CALL_STATE_OFFHOOK
                                && manager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                            break;
                        }
                        if (System.currentTimeMillis() - threadStart > 40000) {
                            break;
                        }
                        Log.i("TestService", Thread.currentThread().getName() + ":" + str);
                        if (str.contains("GET_CURRENT_CALLS") && str.contains("DIALING")) {
                            if (!isAlert || dialingStart == 0) {
                                dialingStart = System.currentTimeMillis();
                                isAlert = false;
                            }
                        } else if (str.contains("GET_CURRENT_CALLS") && str.contains("ALERTING")
                                && !enableVibrator) {
                            long temp = System.currentTimeMillis() - dialingStart;
                            isAlert = true;
                            if (temp > 1500 && temp < 20000) {
                                enableVibrator = true;
                                Log.i("TestService", "间隔时间....." + temp + "....."
                                        + Thread.currentThread().getName());
                            }
                        } else if (str.contains("GET_CURRENT_CALLS") && str.contains("ACTIVE")) {
                            if (enableVibrator) {
                                vibrator();
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        new Thread(r).start();
    }

    /*
     * 来电时按黑白名单及自动拒接设置挂断电话，摘机时开始监听去电
     */
    private PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.i("dorterix", "onCallStateChanged:" + state + " num:" + incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (AppSetting.getInstance(PhoneService.this).isAutoRefuse()) {
                        if (incomingNumber == null || incomingNumber.equals("")
                                || !BlackWhiteService.getInstance(PhoneService.this).isWhite(incomingNumber)) {
                            stopCall();
                        }
                    } else {
                        if (BlackWhiteService.getInstance(PhoneService.this).isBlack(incomingNumber))
                            stopCall();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    startListenOutCall();
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        if (timer != null)
            timer.cancel();
        Intent show = new Intent(this, PhoneService.class);
        startService(show);
    }

    //挂掉电话的函数
    private void stopCall() {
        try {
            ((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getStatus() {
        if (AppSetting.getInstance(this).haveRegTwoNumber()) {
            if (SceneService.getInstance(this).isAnySceneEnable(
                    AppSetting.getInstance(this).getPhoneNumber())
                    || SceneService.getInstance(this).isAnySceneEnable(
                    AppSetting.getInstance(this).getPhoneNumber2())) {
                if (AppSetting.getInstance(this).isAutoRefuse()) {
                    long settingDuring = AppSetting.getInstance(this).getDay() * 24 * 60 * 60
                            * 1000 + AppSetting.getInstance(this).getHour() * 60 * 60 * 1000
                            + AppSetting.getInstance(this).getMinute() * 60 * 1000;
                    if (settingDuring == 0) {
                        AppSetting.getInstance(this).setHour(2);
                        settingDuring = 2 * 60 * 60 * 1000;
                    }
                    autoRefTimerTask(settingDuring);
                } else {
                    cancelAutoRefTimerTask();
                }
            }
        } else if (SceneService.getInstance(this).isAnySceneEnable(
                AppSetting.getInstance(this).getPhoneNumber())) {
            if (AppSetting.getInstance(this).isAutoRefuse()) {
                long settingDuring = AppSetting.getInstance(this).getDay() * 24 * 60 * 60 * 1000
                        + AppSetting.getInstance(this).getHour() * 60 * 60 * 1000
                        + AppSetting.getInstance(this).getMinute() * 60 * 1000;
                if (settingDuring == 0) {
                    settingDuring = 2 * 60 * 60 * 1000;
                    AppSetting.getInstance(this).setHour(2);
                }
                autoRefTimerTask(settingDuring);
            } else {
                cancelAutoRefTimerTask();
            }
        } else {
            cancelAutoRefTimerTask();
            SceneService.getInstance(this).setAutoRefuse(false);
        }

    }

    private void cancelAutoRefTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void autoRefTimerTask(long intervel) {
        if (timer == null)
            timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SceneService.getInstance(PhoneService.this).setAutoRefuse(false);
                sendMsg(0);
            }
        }, intervel);
    }

    private void sendMsg(int minute) {
        Intent intent = new Intent("SCENE_DATA_INTERVAL");
        intent.putExtra("minute", minute);
        sendBroadcast(intent);
    }

    class MyCount extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call to
         *                          {@link #start()} until the countdown is done and {@link #onFinish}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            SceneService.getInstance(PhoneService.this).setAutoRefuse(false);
            sendMsg(0);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int left = (int) (millisUntilFinished / (60 * 1000));
            if (left == 0)
                sendMsg(1);
            else
                sendMsg(left);
        }

    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int num = level * 100 / scale;

            final AppSetting setting = AppSetting.getInstance(PhoneService.this);
            if (num <= 5) {
                if (setting.haveRegTwoNumber()) {
                    if (setting.isLowBatteryFlag() && !setting.isLowBattery()) {
                        //电量低时打开低电场景
                        OpenSceneWhenLowBatteryTask lowBatteryTask = new OpenSceneWhenLowBatteryTask(PhoneService.this);
                        lowBatteryTask.openLowBatteryScene(setting.getPhoneNumber(), setting.getToken(), "sim1", new DorteRixCallback() {
                            @Override
                            public void excuteSuccess(String result) {
                                setting.setLowBattery(true);
                                sendBroadcast(new Intent("SCENE_DATA_INTERVAL"));
                            }

                            @Override
                            public void excuteFail(String result) {
                            }
                        });
                    }
                    if (setting.isLowBatteryFlag2() && !setting.isLowBattery2()) {
                        //电量低时打开低电场景
                        OpenSceneWhenLowBatteryTask lowBatteryTask = new OpenSceneWhenLowBatteryTask(PhoneService.this);
                        lowBatteryTask.openLowBatteryScene(setting.getPhoneNumber2(), setting.getToken2(), "sim2", new DorteRixCallback() {
                            @Override
                            public void excuteSuccess(String result) {
                                setting.setLowBattery2(true);
                                sendBroadcast(new Intent("SCENE_DATA_INTERVAL"));
                            }

                            @Override
                            public void excuteFail(String result) {
                            }
                        });
                    }
                } else {
                    if (setting.isLowBatteryFlag() && !setting.isLowBattery()) {
                        //电量低时打开低电场景
                        OpenSceneWhenLowBatteryTask lowBatteryTask = new OpenSceneWhenLowBatteryTask(PhoneService.this);
                        lowBatteryTask.openLowBatteryScene(setting.getPhoneNumber(), setting.getToken(), "sim1", new DorteRixCallback() {
                            @Override
                            public void excuteSuccess(String result) {
                                setting.setLowBattery(true);
                                sendBroadcast(new Intent("SCENE_DATA_INTERVAL"));
                            }

                            @Override
                            public void excuteFail(String result) {
                            }
                        });
                    }
                }
            } else {
                if (setting.haveRegTwoNumber()) {
                    if (setting.isLowBatteryFlag() && setting.isLowBattery()) {
                        //电量恢复后关闭低电场景
                        OpenSceneWhenLowBatteryTask lowBatteryTask = new OpenSceneWhenLowBatteryTask(PhoneService.this);
                        lowBatteryTask.recoverNormalBattertScene(setting.getPhoneNumber(), setting.getToken(), "sim1", new DorteRixCallback() {
                            @Override
                            public void excuteSuccess(String result) {
                                setting.setLowBattery(false);
                                sendBroadcast(new Intent("SCENE_DATA_INTERVAL"));
                            }

                            @Override
                            public void excuteFail(String result) {
                            }
                        });
                    }
                    if (setting.isLowBatteryFlag2() && setting.isLowBattery2()) {
                        //电量恢复后关闭低电场景
                        OpenSceneWhenLowBatteryTask lowBatteryTask = new OpenSceneWhenLowBatteryTask(PhoneService.this);
                        lowBatteryTask.recoverNormalBattertScene(setting.getPhoneNumber2(), setting.getToken2(), "sim2", new DorteRixCallback() {
                            @Override
                            public void excuteSuccess(String result) {
                                setting.setLowBattery2(false);
                                sendBroadcast(new Intent("SCENE_DATA_INTERVAL"));
                            }

                            @Override
                            public void excuteFail(String result) {
                            }
                        });
                    }
                } else {
                    if (setting.isLowBatteryFlag() && setting.isLowBattery()) {
                        //电量恢复后关闭低电场景
                        OpenSceneWhenLowBatteryTask lowBatteryTask = new OpenSceneWhenLowBatteryTask(PhoneService.this);
                        lowBatteryTask.recoverNormalBattertScene(setting.getPhoneNumber(), setting.getToken(), "sim1", new DorteRixCallback() {
                            @Override
                            public void excuteSuccess(String result) {
                                setting.setLowBattery(false);
                                sendBroadcast(new Intent("SCENE_DATA_INTERVAL"));
                            }

                            @Override
                            public void excuteFail(String result) {
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * 发送未上传的崩溃文件到服务器
     */
    public void uploadCreashFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300000);
                } catch (Exception ex) {
                }
                File folder = Utils.getCrashCacheFile();
                if (folder.exists()) {
                    File[] fileArr = folder.listFiles();
                    if (fileArr != null && fileArr.length > 0) {
                        for (int i = 0; i < fileArr.length; i++) {
                            File uploadFile = fileArr[i];
                            if (!uploadFile.isDirectory() && uploadFile.getName().endsWith(".log")) {
                                UploadFileService.getInstance(PhoneService.this).uploadCrashFile(uploadFile,
                                        DorteRixClientConfig.CRASH_UPLOAD_URL, AppSetting.getInstance(PhoneService.this).haveRegTwoNumber());
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(18000000);
                } catch (Exception ex) {

                }
            }
        }).start();
    }

}
