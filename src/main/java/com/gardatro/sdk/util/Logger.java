/*
 * Writes info and error messages under one fixed log tag only while SdkConfig.debug is true;
 * otherwise each call does nothing.
 */
package com.gardatro.sdk.util;

import android.util.Log;

import com.gardatro.sdk.model.SdkConfig;

public class Logger {
    public static void logInfo(String msg) {
        if (SdkConfig.debug) {
            Log.i("gardatro_sdk_log", msg);
        }
    }

    public static void logError(String msg) {
        if (SdkConfig.debug) {
            Log.e("gardatro_sdk_log", msg);
        }
    }
}
