/*
 * Creates and holds the single PayNowSdk instance as a static final field.
 */
package com.bramelio.plugin.launcher;

/**
 * holder类，持有PayNowSdk单例
 */
final class LauncherHolder {
    final static PayNowSdk instance = new PayNowSdk();
}
