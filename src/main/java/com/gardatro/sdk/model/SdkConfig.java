package com.gardatro.sdk.model;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * The SDK's state for this process: what the game set, the init and login flags, the signed-in
 * user, and the fixed parts of the device report (AppUtils.buildStatInfo).
 */
public class SdkConfig {
    // device report: screen size and density, an id for this run, the platform and the model
    public static final String SCREEN_PARAMS = screenParams();
    public static final String APP_UUID = UUID.randomUUID().toString();
    public static final String SDK_PLATFORM = "Android";
    public static final String MODEL = Build.MODEL;

    // what the game set (BaseSDK.applySetting)
    public static String gameId;
    public static String signKey;
    public static String platform;
    public static boolean debug;
    public static GardaTroScreenOrientation screenOrientation;
    public static String advertiseId = "";
    public static String adChannelId = "";
    public static String adChannelChildId = "";
    public static boolean supportLogout;
    public static boolean fastLogin;
    public static String serverId = "";

    // flow state
    public static boolean initialized;
    public static boolean loggedIn;
    public static boolean fastLoginDone;
    public static boolean floatShowing;
    public static boolean tokenValid;

    // post-login and post-pay prompts
    public static boolean userInfoCheckOn;
    public static boolean showUserInfo;
    public static boolean bindPromptAfterPay;

    public static GardaTroUser currentUser = new GardaTroUser();

    private static String screenParams() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels + "*" + metrics.densityDpi;
    }
}
