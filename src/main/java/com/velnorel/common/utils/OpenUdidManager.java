/*
 * getInstance builds one shared instance from the application context. Its constructor reads a
 * stored id from private preferences, or derives a new one and stores it. The id then stays fixed
 * for the life of the process.
 */
package com.velnorel.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * The device's open UDID: made once, from ANDROID_ID when the device has one (else at random),
 * and kept in preferences.
 */
public class OpenUdidManager {

    private static final String PREFS_FILE = "openudid_prefs";
    private static final String PREFS_KEY = "openudid";

    private static OpenUdidManager instance;

    private final UUID udid;

    private OpenUdidManager(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String stored = prefs.getString(PREFS_KEY, null);
        if (stored != null) {
            // A stored value that is not a valid UUID string makes fromString throw here.
            udid = UUID.fromString(stored);
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            UUID id;
            try {
                // nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID always maps to
                // the same id.
                id = androidId != null ? UUID.nameUUIDFromBytes(androidId.getBytes("utf8")) : UUID.randomUUID();
            } catch (UnsupportedEncodingException e) {
                id = UUID.randomUUID();
            }
            udid = id;
            // commit writes synchronously, so the id is saved before the constructor returns.
            prefs.edit().putString(PREFS_KEY, udid.toString()).commit();
        }
    }

    public static synchronized OpenUdidManager getInstance(Context context) {
        if (instance == null) {
            instance = new OpenUdidManager(context.getApplicationContext());
        }
        return instance;
    }

    public UUID getUdid() {
        return udid;
    }
}
