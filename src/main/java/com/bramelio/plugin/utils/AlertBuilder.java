/*
 * Collects a message and a type through chained setters and creates the AlertDialog in build. The
 * dialog has a fixed title and a single positive button that only closes it.
 */
package com.bramelio.plugin.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A one-button alert. Type 1 is an error alert that only its button closes.
 */
public final class AlertBuilder {
    private Context context;
    private String message;
    private int type;

    public AlertBuilder(Context context) {
        this.context = context;
    }

    public AlertBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertBuilder setType(int type) {
        this.type = type;
        return this;
    }

    /**
     * Any type other than 1, including the default 0, leaves the dialog cancelable with Back.
     */
    public AlertDialog build() {
        return new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", null)
                .setCancelable(type != 1)
                .create();
    }
}
