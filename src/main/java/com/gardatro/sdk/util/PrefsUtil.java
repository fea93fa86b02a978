/*
 * Wraps one private SharedPreferences file behind static get, put, remove and clear calls keyed by
 * string. Every call reopens the file by the same name through the given Context, so all callers
 * share one store. Writes use apply(), so a read right after a put already sees the new value.
 */
package com.gardatro.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved values (token, last name, saved accounts and their passwords, autoLogin) in one
 * SharedPreferences file.
 */
public class PrefsUtil {
    /**
     * Renaming this file starts an empty store; values saved under the old name are no longer
     * read.
     */
    private static final String FILE_NAME = "ly_sdk_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
