package com.bramelio.plugin.core.loader;

import com.bramelio.plugin.log.Logger;

/**
 * Loads the plug-in's native libraries once. This build ships none, so the list is empty.
 */
public final class DynamicLoader {
    private static final DynamicLoader INSTANCE = new DynamicLoader();
    private static final String[] LIBRARIES = {};
    private boolean loaded = false;

    public static DynamicLoader getInstance() {
        return INSTANCE;
    }

    public synchronized boolean loadLibraries() {
        if (loaded) {
            return true;
        }
        try {
            for (String library : LIBRARIES) {
                System.loadLibrary(library);
            }
            loaded = true;
        } catch (Throwable t) {
            Logger.error("加载动态库失败: " + t);
        }
        return loaded;
    }
}
