/*
 * Builds the dial strings that switch on call forwarding for the busy, unreachable, unconditional
 * and no-answer cases. The setters save a target number into the shared setting preferences under
 * a fixed key. init(phoneNum) reads those keys back, falling back to TRANSFER_NUMBER, and adds a
 * prefix chosen by Utils.isTelecomByNumber(phoneNum). The getters only return what init built, so
 * they give null until init has run, and a number saved through a setter shows up only after the
 * next init call.
 */
package mobi.lorvirio.tomato.restclient.config;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.lorvirio.tomato.restclient.context.SystemContext;
import mobi.lorvirio.tomato.restclient.util.Utils;

/**
 * 转接设置
 */
public class TransferSetting {
    // 电信开启不可及转接前缀
    private static final String T_INACESSABLE_ON_PRE = "*92";
    /**
     * Holds the full dial string built by init, not the bare number stored under the matching
     * preferences key. The other upper-case number fields work the same way.
     */
    private String INACCESSIBLE_NUMBER;
    // 电信关闭不可及转接
    public static final String T_INACESSABLE_OFF = "*920";
    // 移动开启不可及转接 手机号码
    public static final String M_U_INACESSABLE_ON_PRE = "**62*";
    // 移动关闭不可及转接
    public static final String M_U_INACESSABLE_OFF = "%23%2362%23";
    // 电信开启遇忙转接前缀
    private static final String T_BUSY_ON_PRE = "*90";
    private String BUSY_NUMBER;
    // 电信关闭遇忙转接
    public static final String T_BUSY_OFF = "*900";
    // 移动开启遇忙转接 手机号码
    public static final String M_U_BUSY_ON_PRE = "**67*";
    // 移动关闭遇忙转接
    public static final String M_U_BUSY_OFF = "%23%2367%23";
    // 电信开启无条件转接前缀
    private static final String T_ALL_ON_PRE = "*72";
    private String ALL_NUMBER;
    // 电信关闭无条件转接
    public static final String T_ANY_OFF = "*720";
    // 移动开启无条件转接 手机号码
    public static final String M_U_ALL_ON_PRE = "**21*";
    // 移动关闭无条件转接
    public static final String M_U_ANY_OFF = "%23%2321%23";
    // 移动开启无应答转接 手机号码
    public static final String M_U_NOANSWER_ON_PRE = "**61*";
    // 移动关闭无应答转接
    public static final String M_U_NOANSWER_OFF = "%23%2361%23";
    // 后缀
    public static final String M_U_SUFFIX = "%23";

    private Context context;

    // 只保存到设置中，不更新当前字段
    public void setINACCESSIBLE_NUMBER(String iNACCESSIBLE_NUMBER) {
        // A trailing %23 is cut off before saving because init adds it again for non-telecom
        // numbers; for "123%23" the stored value is "123". A null argument throws
        // NullPointerException here, before anything is saved.
        if (iNACCESSIBLE_NUMBER.endsWith(M_U_SUFFIX)) {
            iNACCESSIBLE_NUMBER = iNACCESSIBLE_NUMBER.substring(0,
                    iNACCESSIBLE_NUMBER.lastIndexOf(M_U_SUFFIX));
        }
        SystemContext sc = SystemContext.getInstance(context);
        SharedPreferences sp = sc.getSettingPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("INACCESSIBLE_NUMBER", iNACCESSIBLE_NUMBER);
        // commit writes the value before returning, so the next init reads the new number.
        editor.commit();
    }

    public void setBUSY_NUMBER(String bUSY_NUMBER) {
        if (bUSY_NUMBER.endsWith(M_U_SUFFIX)) {
            bUSY_NUMBER = bUSY_NUMBER.substring(0,
                    bUSY_NUMBER.lastIndexOf(M_U_SUFFIX));
        }
        SystemContext sc = SystemContext.getInstance(context);
        SharedPreferences sp = sc.getSettingPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("BUSY_NUMBER", bUSY_NUMBER);
        editor.commit();

    }

    public void setALL_NUMBER(String aLL_NUMBER) {
        if (aLL_NUMBER.endsWith(M_U_SUFFIX)) {
            aLL_NUMBER = aLL_NUMBER
                    .substring(0, aLL_NUMBER.lastIndexOf(M_U_SUFFIX));
        }
        SystemContext sc = SystemContext.getInstance(context);
        SharedPreferences sp = sc.getSettingPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ALL_NUMBER", aLL_NUMBER);
        editor.commit();
    }

    public void setNoAnswer_NUMBER(String nO_ANSWER_NUMBER) {
        if (nO_ANSWER_NUMBER.endsWith(M_U_SUFFIX)) {
            nO_ANSWER_NUMBER = nO_ANSWER_NUMBER.substring(0,
                    nO_ANSWER_NUMBER.lastIndexOf(M_U_SUFFIX));
        }

        SystemContext sc = SystemContext.getInstance(context);
        SharedPreferences sp = sc.getSettingPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("NO_ANSWER_NUMBER", nO_ANSWER_NUMBER);
        editor.commit();
    }

    private String NO_ANSWER_NUMBER;

    /**
     * Default target for every key missing from the preferences.
     */
    private String TRANSFER_NUMBER = "02100000000";

    public TransferSetting(Context context) {
        this.context = context;
    }

    public void init(String phoneNum) {
        boolean isTelecom = Utils.isTelecomByNumber(phoneNum);
        SystemContext sc = SystemContext.getInstance(context);
        SharedPreferences sp = sc.getSettingPreferences();
        // A missing key falls back to TRANSFER_NUMBER.
        BUSY_NUMBER = sp.getString("BUSY_NUMBER", TRANSFER_NUMBER);
        // 补全缺少区号前导0的默认号码
        if ("2100000000".equalsIgnoreCase(BUSY_NUMBER)) {
            // Only the busy number gets this repair; the other three keys are used exactly as
            // stored.
            BUSY_NUMBER = "0" + BUSY_NUMBER;
        }
        // With the default target, a telecom number gives "*9002100000000" and any other number
        // gives "**67*02100000000%23".
        if (isTelecom) {
            BUSY_NUMBER = T_BUSY_ON_PRE + BUSY_NUMBER;
        } else {
            BUSY_NUMBER = M_U_BUSY_ON_PRE + BUSY_NUMBER + "%23";
        }
        INACCESSIBLE_NUMBER = sp.getString("INACCESSIBLE_NUMBER",
                TRANSFER_NUMBER);
        if (isTelecom) {
            INACCESSIBLE_NUMBER = T_INACESSABLE_ON_PRE + INACCESSIBLE_NUMBER;
        } else {
            INACCESSIBLE_NUMBER = M_U_INACESSABLE_ON_PRE + INACCESSIBLE_NUMBER
                    + "%23";
        }
        ALL_NUMBER = sp.getString("ALL_NUMBER", TRANSFER_NUMBER);
        if (isTelecom) {
            ALL_NUMBER = T_ALL_ON_PRE + ALL_NUMBER;
        } else {
            ALL_NUMBER = M_U_ALL_ON_PRE + ALL_NUMBER + "%23";
        }
        // No-answer has no telecom prefix: for a telecom phoneNum the field keeps the bare stored
        // number, while other numbers get **61* and the %23 suffix.
        NO_ANSWER_NUMBER = sp.getString("NO_ANSWER_NUMBER", TRANSFER_NUMBER);
        if (!isTelecom) {
            NO_ANSWER_NUMBER = M_U_NOANSWER_ON_PRE + NO_ANSWER_NUMBER + "%23";
        }
    }

    /**
     * Each M_U_ and T_ getter pair returns the same field. Which prefix that field carries is
     * decided once by init, not by which getter is called.
     */
    public String getM_U_INACESSABLE_ON() {
        return INACCESSIBLE_NUMBER;
    }

    /**
     * 电信开启不可及转接号码（*92 前缀）
     */
    public String getT_INACESSABLE_ON() {
        return INACCESSIBLE_NUMBER;
    }

    public String getM_U_BUSY_ON() {
        return BUSY_NUMBER;
    }

    /**
     * 电信开启遇忙转接号码（*90 前缀）
     */
    public String getT_BUSY_ON() {
        return BUSY_NUMBER;
    }

    /**
     * 电信开启无条件转接号码（*72 前缀）
     */
    public String getT_ANY_ON() {
        return ALL_NUMBER;
    }

    public String getM_U_NOANSWER_NO() {
        return NO_ANSWER_NUMBER;
    }

    public String getM_U_ANY_ON() {
        return ALL_NUMBER;
    }

    /**
     * [无应答转接]转接开启号码
     */
    public String getNoAnswerTranNo() {
        return NO_ANSWER_NUMBER;
    }

}
