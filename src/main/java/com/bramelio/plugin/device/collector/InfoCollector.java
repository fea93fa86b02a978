package com.bramelio.plugin.device.collector;

/**
 * Collects nothing itself in this build: DeviceUtils reads each device field.
 */
public final class InfoCollector {
}
