// Stand-in for Umeng push's PushAgent (com.umeng.message, not on Maven Central). There is no push
// server: enable() gives this device a registration id of its own, and the alias and tags are
// kept in this app's preferences. No message arrives from outside.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {

    private static final String PREFS = "umeng_push_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static PushAgent instance;

    private final SharedPreferences prefs;
    private final TagManager tagManager;
    private UmengNotificationClickHandler notificationClickHandler;
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        tagManager = new TagManager(prefs);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** Only matters for arriving messages, of which there are none here. */
    public void setMuteDurationSeconds(int seconds) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    /** Registers this device: the first call makes its registration id. */
    public synchronized void enable() {
        if (!prefs.contains(KEY_REGISTRATION_ID)) {
            prefs.edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /** Launch statistics go nowhere here. */
    public void onAppStart() {
    }

    /** "" until enable() has run. */
    public String getRegistrationId() {
        return prefs.getString(KEY_REGISTRATION_ID, "");
    }

    public boolean setAlias(String alias, String type) {
        prefs.edit().putString("alias_" + type, alias).apply();
        return true;
    }

    public boolean removeAlias(String alias, String type) {
        if (alias != null && alias.equals(prefs.getString("alias_" + type, null))) {
            prefs.edit().remove("alias_" + type).apply();
            return true;
        }
        return false;
    }

    public TagManager getTagManager() {
        return tagManager;
    }
}
