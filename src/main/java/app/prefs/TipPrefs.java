/*
 * Tracks one-time tips as booleans in the file named by tipPrefFileName. A key reads true until
 * dismissTip stores false for it, and it then stays false unless the file is cleared.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * SharedPreference相关, 有关提示信息
 */
public class TipPrefs {
    public final static String tipNewAccount = "tip_pref_new_account";
    public final static String tipPriradex = "tip_pref_priradex";
    public final static String tipCustomerService = "tip_pref_customer_service";
    private static final String tipPrefFileName = "youbiquan_tips";

    /**
     * 根据key从SharedPreference中获取对应提示标记的值
     *
     * @return true 展示提示信息; false 不展示提示信息
     */
    public static boolean isTipShown(Context context, String key) {
        // The context is used directly, with no null fallback like the other prefs classes here,
        // so a null context throws NullPointerException.
        SharedPreferences sharedPref = context.getSharedPreferences(tipPrefFileName, Context.MODE_PRIVATE);
        boolean isNew = sharedPref.getBoolean(key, true);
        return isNew;
    }

    /**
     * 根据key将对应的提示标记置为false, 表明已经不需要再次提示
     */
    public static void dismissTip(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(tipPrefFileName, Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putBoolean(key, false);
        editor.commit();
    }
}
