/*
 * Static helpers that read and write one private SharedPreferences file named by PREF_NAME. A null
 * Context falls back to ContextHolder's context. Each write uses commit, which writes
 * synchronously on the calling thread; its boolean result is ignored. Reads return 0 for missing
 * int and long keys and null for missing strings. Exchange accounts are stored one per exchange
 * id, under the account prefix with the id appended.
 */
package com.velnorel.trade.ui;

import android.content.Context;
import android.content.SharedPreferences;

import app.context.ContextHolder;

public class TradePrefs {

    private static final String PREF_NAME = "youbiquan_trade";

    public static final String EXCHANGE_ACCOUNT_KEY = "pref_exchange_account";

    /**
     * Lets callers without a Context pass null and still reach the same preference file.
     */
    private static Context resolveContext(Context context){
        return context == null ? ContextHolder.getContext() : context;
    }

    public static void saveString(Context context, String key, String value){
        SharedPreferences prefs = resolveContext(context).getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void saveLong(Context context, String key, Long value){
        SharedPreferences prefs = resolveContext(context).getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The Long is unboxed here, so a null value throws NullPointerException.
        editor.putLong(key, value);
        editor.commit();
    }

    public static void saveInt(Context context, String key, int value){
        SharedPreferences prefs = resolveContext(context).getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key){
        SharedPreferences prefs = resolveContext(context).getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A missing key and a stored 0 both return 0, so callers cannot tell them apart.
        return prefs.getInt(key, 0);
    }

    public static long getLong(Context context, String key){
        SharedPreferences prefs = resolveContext(context).getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(key, 0);
    }

    public static String getString(Context context, String key){
        SharedPreferences prefs = resolveContext(context).getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns null when the key was never saved.
        return prefs.getString(key, null);
    }

    public static void saveExchangeAccount(Context context, int exchangeId, String account){
        SharedPreferences prefs = resolveContext(context).getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The key is the prefix followed by the id, so exchangeId 3 is stored under
        // "pref_exchange_account3".
        editor.putString(EXCHANGE_ACCOUNT_KEY + exchangeId, account);
        editor.commit();
    }

    public static String getExchangeAccount(Context context, int exchangeId){
        SharedPreferences prefs = resolveContext(context).getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Reads the same composed key that saveExchangeAccount writes, and returns null for an
        // exchange with no saved account.
        return prefs.getString(EXCHANGE_ACCOUNT_KEY + exchangeId, null);
    }
}
