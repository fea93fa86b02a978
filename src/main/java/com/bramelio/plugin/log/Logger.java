/*
 * Writes the plug-in's messages to the Android log under one tag, at debug, info, error and
 * verbose level. String.valueOf lets a null message through as "null" instead of throwing.
 */
package com.bramelio.plugin.log;

import android.util.Log;

import com.bramelio.plugin.service.model.PayInfo;

public final class Logger {
    private static final String TAG = "bramelio";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void log(Object msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    /**
     * Logs the order at info level. orderDetail, notifyUrl and charset are left out, and a null
     * payInfo throws.
     */
    public static void printPayInfo(PayInfo payInfo) {
        info("mhtOrderId=" + payInfo.mhtOrderId + ", appId=" + payInfo.appId + ", orderName=" + payInfo.orderName
                + ", orderType=" + payInfo.orderType + ", currencyType=" + payInfo.currencyType + ", orderAmount="
                + payInfo.orderAmount + ", orderStartTime=" + payInfo.orderStartTime + ", payChannelType="
                + payInfo.payChannelType);
    }
}
