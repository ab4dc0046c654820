/*
 * Writes messages to the Android log at debug, info or error level under one fixed tag;
 * String.valueOf makes a null message log as "null".
 */
package com.velnorel.common.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "youbiquan";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
