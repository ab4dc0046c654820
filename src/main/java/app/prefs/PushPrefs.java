/*
 * Keeps per-type push notification switches as booleans in the SharedPreferences file named by
 * pushStatusPrefName, replacing a null context through ContextHolder. setPushEnabled writes a flag
 * under any type key, and isPushEnabled reads it back.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.context.ContextHolder;

public class PushPrefs {
    public final static String firstSyncPushTags = "is_first_sync_push_tags";
    public final static String noticeMandate = "notice_mandate";
    public final static String noticeSubscribe = "notice_subscribe";
    public final static String noticeOther = "notice_other";
    /**
     * A format string with a %d placeholder. Keys built from it with String.format and an integer
     * give one switch per value; 5, for example, gives market-notice-5.
     */
    public final static String marketNoticeFormat = "market-notice-%d";
    public final static String noticeComment = "notice_comment";
    public final static String noticePraise = "notice_praise";
    public final static String noticeSys = "notice_sys";
    public final static String noticeChat = "notice_chat";
    public final static String noticeCollectionsWarn = "notice_collections_warn";

    private static final String pushStatusPrefName = "push_status";

    private static Context resolveContext(Context context) {
        if (null == context) {
            context = ContextHolder.getContext();
        }
        return context;
    }

    public static void setPushEnabled(Context context, String type, boolean isSubscribed) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(pushStatusPrefName, Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putBoolean(type, isSubscribed);
        editor.commit();
    }

    public static boolean isPushEnabled(Context context, String type) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(pushStatusPrefName, Context.MODE_PRIVATE);
        // Defaults to true, so every type counts as enabled until setPushEnabled stores false for
        // it.
        return sharedPref.getBoolean(type, true);
    }
}
