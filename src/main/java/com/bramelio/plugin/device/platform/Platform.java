/*
 * An enum of platforms, with ANDROID as its single constant.
 */
package com.bramelio.plugin.device.platform;

public enum Platform {
	ANDROID
}
