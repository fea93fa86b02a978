/*
 * Static helpers that read facts about the device: root and emulator checks over build properties
 * and fixed file paths, network addresses from the network interfaces and the Wi-Fi service, a
 * device id, and pipe-joined build, hardware, system and OS strings. Only getDeviceId keeps state,
 * cached for the process and backed by SharedPreferences; the other methods read fresh on each
 * call. The network and memory readers catch their own exceptions, log them through Logger and
 * fall back to "" or 0.
 */
package com.gardatro.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The device the game runs on: the checks of the device report, and the values sent with each
 * request and in the init report. Each value gives "" when it cannot be read.
 */
public class DeviceUtils {
    /**
     * checkDeviceFlag treats any one of these files existing as enough.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su",
            "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"
    };
    /**
     * Holds the id after the first getDeviceId call, so later calls return it without a settings
     * lookup or preferences read.
     */
    private static String deviceId;

    /**
     * The device flag of the device report: true on a rooted device (an su binary, or a build
     * signed with test keys).
     */
    public static boolean checkDeviceFlag(Context context) {
        // Build.TAGS can be null, hence the check before contains; "test-keys" marks a build not
        // signed with release keys.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        // Checks each path in order and returns at the first that exists.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the build looks like an emulator's (SDK images, Genymotion, x86 hosts).
     */
    public static boolean isEmulator(Context context) {
        // Each clause matches a build value set on common emulator images; a single match makes
        // the result true.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    /** The first IPv4 address of an interface that is up and not loopback. */
    public static String getIpAddress(Context context) {
        try {
            // The order of the interface list decides which address is returned when several
            // interfaces are up, e.g. Wi-Fi and mobile data.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped, so an interface with only IPv6 yields nothing
                    // and the loop moves on to the next interface.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError("ip: " + e);
        }
        return "";
    }

    /**
     * ANDROID_ID, or where there is none a random id kept in the app's own file, so a visitor
     * account stays with the device.
     */
    public static String getDeviceId(Context context) {
        // A null or empty cache triggers the lookup; an ANDROID_ID found here is kept in memory
        // only and is never written to preferences.
        if (TextUtils.isEmpty(deviceId)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                deviceId = androidId;
            } else {
                // The fallback id lives in private preferences "ly_device" under "deviceId", so it
                // lasts across restarts until the app's data is cleared.
                SharedPreferences preferences = context.getSharedPreferences("ly_device", Context.MODE_PRIVATE);
                deviceId = preferences.getString("deviceId", "");
                if (TextUtils.isEmpty(deviceId)) {
                    // A random UUID without its dashes: 32 hex characters.
                    deviceId = UUID.randomUUID().toString().replace("-", "");
                    preferences.edit().putString("deviceId", deviceId).apply();
                }
            }
        }
        return deviceId;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** The wlan0 hardware address. */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            // No wlan0 interface, or no hardware address on it, leads to "".
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (mac != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two uppercase hex digits (Formatter treats a negative byte
                    // as unsigned, so -1 prints FF); six bytes give a 17-character string.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Logger.logError("mac: " + e);
        }
        return "";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The SSID of the connected Wi-Fi, without its quotes. */
    public static String getWifiSsid(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            // getSSID wraps a UTF-8 name in double quotes and gives UNKNOWN_SSID when no SSID can
            // be read; that case returns "".
            if (info != null && info.getSSID() != null && !WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
                return info.getSSID().replace("\"", "");
            }
        } catch (Exception e) {
            Logger.logError("ssid: " + e);
        }
        return "";
    }

    /** manufacturer|brand|model|device|product */
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.DEVICE + "|" + Build.PRODUCT;
    }

    /** hardware|board|[ABIs]|cores|total memory in bytes|screen width*height*dpi */
    public static String getHardwareInfo(Context context) {
        // Stays 0 when the memory query throws, so the string is still built.
        long totalMemory = 0;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            totalMemory = memoryInfo.totalMem;
        } catch (Exception e) {
            Logger.logError("memory: " + e);
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Arrays.toString puts the ABIs in brackets, e.g. [arm64-v8a, armeabi-v7a]; the screen
        // part uses this context's resources, not the system metrics used by
        // SdkConfig.SCREEN_PARAMS.
        return Build.HARDWARE + "|" + Build.BOARD + "|" + Arrays.toString(Build.SUPPORTED_ABIS) + "|"
                + Runtime.getRuntime().availableProcessors() + "|" + totalMemory + "|"
                + metrics.widthPixels + "*" + metrics.heightPixels + "*" + metrics.densityDpi;
    }

    /** language|time zone|package name */
    public static String getSystemInfo(Context context) {
        // For example zh_CN|Asia/Shanghai followed by the package name.
        return Locale.getDefault().toString() + "|" + TimeZone.getDefault().getID() + "|" + context.getPackageName();
    }

    /** id|display|fingerprint|type|tags|build time */
    public static String getBuildInfo() {
        // Build.TIME is in milliseconds since the epoch.
        return Build.ID + "|" + Build.DISPLAY + "|" + Build.FINGERPRINT + "|" + Build.TYPE + "|" + Build.TAGS + "|" + Build.TIME;
    }

    /** Android release|API level|kernel version */
    public static String getOsInfo() {
        // The os.version property gives the kernel version string.
        return Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT + "|" + System.getProperty("os.version");
    }
}
