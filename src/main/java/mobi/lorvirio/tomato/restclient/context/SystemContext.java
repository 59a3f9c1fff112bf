/*
 * Process-wide singleton that holds the Android Context, the TelephonyManager and the subscriber
 * IMSI, and hands out a reference-counted ORMLite DatabaseHelper. Every DAO in this package
 * follows the same order: call openDB, read getDatabaseHelper, run its query, then call closeDB in
 * a finally block, so the helper stays acquired only while some call is in flight. getInstance,
 * openDB and closeDB share one lock on SYNC_KEY. The other getters read the app version, screen
 * metrics and the "setting" SharedPreferences through whichever Context was passed last.
 */
package mobi.lorvirio.tomato.restclient.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import mobi.lorvirio.tomato.restclient.dao.DatabaseHelper;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class SystemContext {
    /**
     * An interned string literal used as the single monitor for both instance creation and the
     * open/close counter.
     */
    private static final String SYNC_KEY = "SYNC_KEY";
    private static SystemContext instance;
    private String appVersion;
    private TelephonyManager tManager;
    private Context context;
    private String IMSI;
    public static String phoneType = null;
    private DatabaseHelper databaseHelper;
    /**
     * Number of openDB calls not yet matched by closeDB; the helper is held while this is above
     * zero.
     */
    int retainCount = 0;
    int callStateChangeCount = 0;
    /**
     * The first call must pass a non-null Context, because the TelephonyManager is fetched from it
     * here; the IMSI is read once and never refreshed.
     */
    private SystemContext(Context context) {
        this.context = context;
        tManager = (TelephonyManager) this.context
                .getSystemService(Context.TELEPHONY_SERVICE);
        IMSI = tManager.getSubscriberId();

    }

    public static SystemContext getInstance(Context context) {
        synchronized (SYNC_KEY) {
            if (instance == null) {
                instance = new SystemContext(context);
            }
            // A non-null argument replaces the stored Context on each call, so later getters use
            // the Context of the most recent caller.
            if (context != null) {
                instance.context = context;
            }
            return instance;
        }
    }

    public void openDB() {
        synchronized (SYNC_KEY) {
            // Acquires the helper on the first open, e.g. count 0 becomes 1 and getHelper runs; a
            // nested open (count 1 to 2) reuses the same helper.
            if (retainCount == 0 || databaseHelper == null) {
                databaseHelper = OpenHelperManager.getHelper(context,
                        DatabaseHelper.class);
            }
            retainCount++;
        }
    }

    /**
     * Lowers the count while it is above zero. The helper is released and cleared once the count
     * is zero.
     */
    public void closeDB() {
        synchronized (SYNC_KEY) {
            // The guard keeps the count from going below zero when closeDB is called more often
            // than openDB.
            if (retainCount > 0) {
                retainCount--;
            }
            if (retainCount == 0) {
                if (databaseHelper != null) {
                    OpenHelperManager.releaseHelper();
                    databaseHelper = null;
                }
            }
        }
    }

    /**
     * Returns null unless openDB has been called more times than closeDB.
     */
    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public int getCallStateChangeCount() {
        return callStateChangeCount;
    }

    public void setCallStateChangeCount(int callStateChangeCount) {
        this.callStateChangeCount = callStateChangeCount;
    }

    public String getAppVersion() {
        // Cached after the first successful lookup; if the lookup throws, the error is logged,
        // null is returned and the next call tries again.
        if (appVersion == null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                appVersion = pi.versionName;
                if (appVersion == null) {
                    appVersion = null;
                }

            } catch (Exception e) {
                Log.e("VersionInfo", "Exception", e);
            }
        }
        return appVersion;

    }

    private WindowManager getWindowManager() {
        return (WindowManager) context
                .getSystemService(android.content.Context.WINDOW_SERVICE);
    }

    public String getWindowWH() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 宽度（PX）
        int height = metric.heightPixels;

        // Formatted as width*height in pixels, e.g. 1080 and 1920 give "1080*1920".
        return width + "*" + height;

    }

    public int getWindowDPI() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.densityDpi;
    }

    public int getWindowWidthDip() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 宽度（PX）
        return Utils.convertPxOrDip(context, width);
    }

    public int getWindowHeightDip() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int height = metric.heightPixels; // 高度（PX）
        return Utils.convertPxOrDip(context, height);
    }

    public Context getContext() {
        return context;
    }

    public TelephonyManager getTelephonyManager() {
        return tManager;
    }

    public String getIMSI() {
        return IMSI;
    }

    public String getChannelId() {
        return "0";
    }

    public SharedPreferences getSettingPreferences() {
        return context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }
}
