package com.gardatro.sdk.util;

import android.util.Log;

public class Logger {
    private static boolean debugEnabled;

    public static void logInfo(String msg) {
        if (debugEnabled) {
            Log.i("gardatro_sdk_log", msg);
        }
    }

    public static void logError(String msg) {
        if (debugEnabled) {
            Log.e("gardatro_sdk_log", msg);
        }
    }
}
