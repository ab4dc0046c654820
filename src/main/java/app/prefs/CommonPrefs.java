/*
 * Stores app-wide values in the private SharedPreferences file named by prefFileName. It offers
 * typed getters and setters for any key, plus dedicated accessors for the version code, the last
 * update-prompt time, the push sound and vibration switches, and two browsing histories. Every
 * method first passes its context through resolveContext, so callers may pass null. Setters write
 * synchronously with commit; some return its success flag and the generic ones discard it. Each
 * browsing history is one comma-separated string of ids: the add methods append to it, and they
 * call the matching is method first to skip ids already present.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import app.context.ContextHolder;

/**
 * 保存部分通用数据到SharedPreferences中
 */
public class CommonPrefs {

    /**
     * Key names for the file opened below. The generic accessors accept any of them, and
     * appVersionCode and lastShowUpdateTime also have dedicated accessors with their own defaults.
     */
    public final static String appVersionCode = "app_version_code";
    public final static String flashScreenAdShowTime = "flash_screen_ad_show_time";
    public final static String flashScreenAdImgUrl = "flash_screen_ad_img_url";
    public final static String mainTabIndex = "main_tab_index";
    public final static String requestCaptchaTime = "request_captcha_time";
    public final static String keyboardHeight = "keyboard_height";
    public final static String userCleanCacheTime = "user_clean_cache_time";
    public final static String groupCleanCacheTime = "group_clean_cache_time";
    public final static String lastShowUpdateTime = "last_show_update_time";
    public final static String collectionRefreshInterval = "collection_refresh_interval";
    public final static String feedbackTopicId = "feedback_topic_id";
    public final static String homePageRefreshInterval = "home_page_refresh_interval";
    public final static String tradeRefreshInterval = "trade_refresh_interval";
    /**
     * These use the same key strings as UserPrefs.exchangeIds and UserPrefs.marketIds but live in
     * a different file, so a value written through one class is not seen through the other.
     */
    public final static String exchangeIds = "pref_exchange_ids";
    public final static String marketIds = "pref_market_ids";

    public final static String pushVoiceModel = "pref_push_voice_model";
    public final static String pushVibrateModel = "pref_push_vibrate_model";
    public final static String noticeBrowsingHistory = "pref_notice_browing_history";
    public final static String informationBrowsingHistory = "pref_information_browing_history";

    public final static String tradeExchangeVNum = "pref_trade_exchange_v_num";
    public final static String tradeAppVersion = "pref_trade_app_version";
    public final static String ixdafenPutOrderRule = "pref_ixdafen_put_order_rule"; // 现货挂单规则

    /**
     * Name of the one SharedPreferences file used by every method in this class; clearAll empties
     * it as a whole.
     */
    private static final String prefFileName = "youbiquan_common_status";

    /**
     * Lets every public method accept a null context by substituting the one from ContextHolder; a
     * non-null context is returned unchanged.
     */
    private static Context resolveContext(Context context) {
        if (null == context) {
            context = ContextHolder.getContext();
        }
        return context;
    }

    /**
     * 保存通用参数
     */
    public static void setString(Context context, String key, String value) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // commit writes synchronously. Its boolean result is dropped here, while the dedicated
        // setters further down return it.
        editor.commit();
    }

    /**
     * 保存通用参数
     */
    public static void setLong(Context context, String key, Long value) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        // value is a boxed Long, so passing null throws NullPointerException when it is unboxed
        // for putLong.
        editor.putLong(key, value);
        editor.commit();
    }


    /**
     * 保存通用参数
     */
    public static void setInt(Context context, String key, int value) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 保存通用参数
     */
    public static void setBoolean(Context context, String key, boolean value) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 获取通用参数
     */
    public static int getInt(Context context, String key) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        // An absent key returns 0, so a stored 0 and a missing key look the same.
        // getAppVersionCode reads its key with -1 as the default so it can tell them apart.
        int i = sharedPref.getInt(key, 0);
        return i;
    }

    /**
     * 获取通用参数
     */
    public static long getLong(Context context, String key) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        long i = sharedPref.getLong(key, 0);
        return i;
    }

    /**
     * 获取通用参数
     */
    public static String getString(Context context, String key) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        // Returns null, not an empty string, when the key was never written.
        String str = sharedPref.getString(key, null);
        return str;
    }

    public static boolean getBoolean(Context context, String key) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(key, false);
    }

    /**
     * 判断版本号是否尚未保存
     */
    public static boolean isVersionCodeUnset(Context context) {
        // True when no int is stored under appVersionCode, since getAppVersionCode then yields its
        // -1 default. An explicitly stored -1 also reads as unset.
        return getAppVersionCode(context) == -1 ? true : false;
    }

    /**
     * 获取版本号
     */
    public static int getAppVersionCode(Context context) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        int versionCode = sharedPref.getInt(appVersionCode, -1);
        return versionCode;
    }

    /**
     * 设置版本号
     */
    public static boolean setAppVersionCode(Context context, int value) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putInt(appVersionCode, value);
        // Returns commit's result, so callers can see whether the write reached storage.
        return editor.commit();
    }

    /**
     * 设置最近一次更新时间
     */
    public static boolean setLastShowUpdateTime(Context context, long value) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putLong(lastShowUpdateTime, value);
        return editor.commit();
    }

    /**
     * 获取最近一次更新时间
     */
    public static long getLastShowUpdateTime(Context context) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        // -1 means no time has been saved yet, and it reads as -1 again after clearAll.
        return sharedPref.getLong(lastShowUpdateTime, -1);
    }

    public static boolean getPushVoiceModel(Context context) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        // Both push switches default to false, so sound stays off until setPushVoiceModel is
        // called with true.
        return sharedPref.getBoolean(pushVoiceModel, false);
    }

    public static boolean setPushVoiceModel(Context context, boolean value) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putBoolean(pushVoiceModel, value);
        return editor.commit();
    }

    public static boolean getPushVibrateModel(Context context) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(pushVibrateModel, false);
    }

    public static boolean setPushVibrateModel(Context context, boolean value) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putBoolean(pushVibrateModel, value);
        return editor.commit();
    }

    public static boolean clearAll(Context context) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        // Removes every key in this file, including the version code and both browsing histories.
        // Values kept by UserPrefs, PushPrefs and TipPrefs are in other files and remain.
        editor.clear();
        return editor.commit();
    }

    public static boolean addNoticeBrowsed(Context context, String id) {
        // An id that is already present returns true without a write, so each id is stored once as
        // long as it is added only through this method.
        if (isNoticeBrowsed(context, id)) {
            return true;
        }

        context = resolveContext(context);
        SharedPreferences pref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        // Ids are joined by commas, oldest first, with the newest appended at the end; an absent
        // key reads as the empty string, which split turns into a count of 1.
        String history = pref.getString(noticeBrowsingHistory, "");
        try {
            // 超过200条时丢弃前一半记录
            int len = history.split(",").length;
            // The trim counts entries but cuts by characters: it keeps the back half of the
            // string, then drops everything up to and including the first comma, so a cut id is
            // discarded. On "aa,bb,cc,dd" (11 chars) the same steps give ",cc,dd" from index 5,
            // then "cc,dd". If no comma follows the cut, indexOf returns -1 and substring(0) keeps
            // the remainder whole.
            if (len > 200) {
                history = history.substring(history.length() / 2);
                int i = history.indexOf(",");
                history = history.substring(i + 1);
            }
        } catch (Exception e) {

        }


        // A separator is added only when something precedes it, so the first id is stored without
        // a leading comma.
        if (!TextUtils.isEmpty(history)) {
            history = history + ",";
        }

        history = history + id;

        Editor editor = pref.edit();
        editor.putString(noticeBrowsingHistory, history);
        return editor.commit();
    }

    public static boolean isNoticeBrowsed(Context context, String id) {

        context = resolveContext(context);
        SharedPreferences pref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        String history = pref.getString(noticeBrowsingHistory, "");
        // The four tests match id only as a whole comma-delimited entry: in the middle, first,
        // last, or as the sole entry. For history "5,12,30" the id "12" matches ",12,". For
        // history "123" it fails all four, since "123" neither starts with "12," nor equals "12".
        if (!TextUtils.isEmpty(history) && (history.contains("," + id + ",")
                || history.startsWith(id + ",")
                || history.endsWith("," + id)
                || history.equals(String.valueOf(id)))) {
            return true;
        }
        return false;
    }

    /**
     * Works like addNoticeBrowsed, including the duplicate check and the 200-entry trim, but on
     * the informationBrowsingHistory key, so the two histories stay separate.
     */
    public static boolean addInformationBrowsed(Context context, String id) {
        if (isInformationBrowsed(context, id)) {
            return true;
        }

        context = resolveContext(context);
        SharedPreferences pref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        String history = pref.getString(informationBrowsingHistory, "");
        try {
            // 超过200条时丢弃前一半记录
            int len = history.split(",").length;
            if (len > 200) {
                history = history.substring(history.length() / 2);
                int i = history.indexOf(",");
                history = history.substring(i + 1);
            }
        } catch (Exception e) {

        }

        if (!TextUtils.isEmpty(history)) {
            history = history + ",";
        }
        history = history + id;

        Editor editor = pref.edit();
        editor.putString(informationBrowsingHistory, history);
        return editor.commit();
    }

    /**
     * Uses the same whole-entry matching as isNoticeBrowsed, applied to the information history.
     */
    public static boolean isInformationBrowsed(Context context, String id) {
        context = resolveContext(context);
        SharedPreferences pref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        String history = pref.getString(informationBrowsingHistory, "");
        if (!TextUtils.isEmpty(history) && (history.contains("," + id + ",")
                || history.startsWith(id + ",")
                || history.endsWith("," + id)
                || history.equals(String.valueOf(id)))) {
            return true;
        }
        return false;
    }
}
