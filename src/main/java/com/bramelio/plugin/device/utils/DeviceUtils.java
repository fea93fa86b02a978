/*
 * Reads the device values for DeviceInfo from Android system services, settings, files and network
 * interfaces, with one static method per field. A null from the system becomes "". getImei,
 * getMacAddress, getIpAddress and getAppVersion also catch exceptions and return "". The other
 * methods have no catch, so a failing system call reaches their caller.
 */
package com.bramelio.plugin.device.utils;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the device fields of DeviceInfo. A field that cannot be read is "".
 */
public final class DeviceUtils {

    public static String getUniqueId(Context context) {
        // ANDROID_ID from the secure settings; when the setting is absent it comes back null and
        // is turned into "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Needs READ_PHONE_STATE; newer systems refuse it to ordinary apps all the same.
     */
    public static String getImei(Context context) {
        try {
            // Any exception, such as the SecurityException thrown when the permission is missing,
            // is caught below and yields "".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            // Asks the application context for the Wi-Fi service. A null manager or null
            // connection info ends in the catch and gives "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives ""; otherwise the result is the type name, for example WIFI or
        // MOBILE.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getNetworkOperatorName();
        return operator == null ? "" : operator;
    }

    /**
     * "1" when an su binary is found, otherwise "0".
     */
    public static String getRootStatus(Context context) {
        // Only these three fixed locations are checked, so an su binary anywhere else still gives
        // "0".
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return "1";
            }
        }
        return "0";
    }

    public static String getTimestamp() {
        // The device's local time at the call. Locale.US keeps the 14 digits ASCII whatever the
        // user's locale is.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * The first IPv4 address that is not a loopback address.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in the order the system lists them, so
            // with several networks up the first match wins and IPv6 addresses are skipped. A null
            // interface list makes Collections.list throw, and the method then returns "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width, then height, in pixels, joined by '*'; for example 1080*1920.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getAppVersion(Context context) {
        try {
            // versionName is returned as it is, so an app that declares no version name gives null
            // rather than "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        // String.valueOf turns the CharSequence label into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * "latitude,longitude" of the last network fix; "" without a location permission or fix.
     */
    public static String getLocation(Context context) {
        // Without ACCESS_COARSE_LOCATION the location service is not touched at all.
        if (context.checkCallingOrSelfPermission(permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the cached fix of the network provider is read and no new fix is requested, so a
        // device that has none yet gives "".
        Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // Both doubles use Java's default formatting, so the result looks like 12.5,-3.25.
        return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
    }
}
