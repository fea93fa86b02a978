/*
 * Holds the device fields gathered for the session sign. Each field has only a setter, so toString
 * is the only way the values leave the object. DataSigner.sign puts that string after the order id
 * and the channel code and hashes the whole with MD5. The values set and their order in toString
 * therefore decide the sign.
 */
package com.bramelio.plugin.device.info;

import com.bramelio.plugin.device.platform.Platform;

/**
 * The device fields that go into the session sign.
 */
public final class DeviceInfo {
    /**
     * Printed through the enum constant's name, for example ANDROID.
     */
    private Platform platform;
    private String imei;
    private String uniqueId;
    private String model;
    private String osVersion;
    private String macAddress;
    private String networkType;
    private String operator;
    private String rootStatus;
    /**
     * When filled from DeviceUtils.getTimestamp this is a 14-digit yyyyMMddHHmmss time. Because it
     * is part of the hashed text, signs taken in different seconds differ even for the same order.
     */
    private String timestamp;
    private String ipAddress;
    private String screenResolution;
    private String appVersion;
    private String appName;
    private String location;

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setRootStatus(String rootStatus) {
        this.rootStatus = rootStatus;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * All fields joined by '|', in declaration order.
     */
    @Override
    public String toString() {
        // A field that was never set prints as "null", since string concatenation renders null
        // that way. It still takes its slot, so the text always has fifteen values and fourteen
        // separators.
        return platform + "|" + imei + "|" + uniqueId + "|" + model + "|" + osVersion + "|" + macAddress + "|"
                + networkType + "|" + operator + "|" + rootStatus + "|" + timestamp + "|" + ipAddress + "|"
                + screenResolution + "|" + appVersion + "|" + appName + "|" + location;
    }
}
