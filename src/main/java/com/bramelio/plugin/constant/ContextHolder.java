package com.bramelio.plugin.constant;

import android.content.Context;

/**
 * The caller's context, set by PayLauncher.checkAndInit.
 */
public final class ContextHolder {
    public static Context context;
}
