/*
 * Holds the lifecycle hooks and the configuration step that the public SDK singleton inherits.
 * applySetting validates a game setting and copies its values into the static SdkConfig, which the
 * rest of the SDK reads. onStop, onRestart and onDestroy stop, restart or remove the
 * floating-window service, based on the shared SdkConfig.floatShowing flag. onActivityResult
 * completes the overlay-permission flow, where request code 1001 is the code
 * GardaTroGameSDK.showFloat uses to open the system overlay settings.
 */
package com.gardatro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.gardatro.sdk.interfaces.IGardaTroCallBack;
import com.gardatro.sdk.model.GardaTroGameSetting;
import com.gardatro.sdk.model.SdkConfig;
import com.gardatro.sdk.service.GardaTroFloatService;
import com.gardatro.sdk.util.AppUtils;

public class BaseSDK {
    /**
     * Set by applySetting and used by the subclass to report results to the game. It stays null
     * until applySetting passes validation.
     */
    protected IGardaTroCallBack callback;
    private GardaTroGameSetting gameSetting;

    /**
     * These four hooks are empty; only stop, restart, destroy and activity-result do any work.
     */
    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {

    }

    public void onResume(Activity activity) {

    }

    public void onPause(Activity activity) {

    }

    /**
     * Stopping the service hides the float in the background, but floatShowing stays true so
     * onRestart knows to start it again.
     */
    public void onStop(Activity activity) {
        if (SdkConfig.floatShowing) {
            activity.stopService(new Intent(activity, GardaTroFloatService.class));
        }
    }

    public void onRestart(Activity activity) {
        if (SdkConfig.floatShowing) {
            activity.startService(new Intent(activity, GardaTroFloatService.class));
        }
    }


    /**
     * Goes through hideFloat, which also clears floatShowing, so unlike onStop the float is not
     * restored later.
     */
    public void onDestroy(Activity activity) {
        if (SdkConfig.floatShowing) {
            GardaTroGameSDK.getInstance().hideFloat(activity);
        }
    }



    public void onActivityResult(Activity activity, int requestCode, int resultCode, final Intent data) {
        // Acts only while no float is showing. If the user returns from settings without granting
        // overlay permission, nothing starts and the flag stays false. Below API 23 this branch
        // never starts the service.
        if (requestCode == 1001 && !SdkConfig.floatShowing) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(activity)) {
                activity.startService(new Intent(activity, GardaTroFloatService.class));
                SdkConfig.floatShowing = true;
            }
        }
    }

    /**
     * Both game id and sign key must be non-empty; otherwise the exception is thrown before any
     * field or SdkConfig value changes. A null gameSetting fails with a NullPointerException,
     * which is rethrown the same way.
     */
    protected void applySetting(GardaTroGameSetting gameSetting, IGardaTroCallBack gardaTroCallBack) {
        try {
            if (AppUtils.isEmpty(gameSetting.getGameId()) ||
                    AppUtils.isEmpty(gameSetting.getSignKey())) {
                // 参数异常
                throw new Exception("参数异常");
            }

            this.callback = gardaTroCallBack;

            this.gameSetting = gameSetting;

            SdkConfig.gameId = gameSetting.getGameId();
            SdkConfig.signKey = gameSetting.getSignKey();
            SdkConfig.platform = gameSetting.getPartner();
            SdkConfig.debug = gameSetting.isDebug();
            SdkConfig.screenOrientation = gameSetting.getOrientation();

            // Absent advertise and channel ids are stored as empty strings, so readers of
            // SdkConfig get "" instead of null.
            SdkConfig.advertiseId = AppUtils.isEmpty(gameSetting.getAdvertiseId()) ?
                    "" : gameSetting.getAdvertiseId();

            SdkConfig.adChannelId = TextUtils.isEmpty(gameSetting.getAdChannelId()) ?
                    "" : gameSetting.getAdChannelId();
            SdkConfig.adChannelChildId = !TextUtils.isEmpty(gameSetting.getAdChannelChildId()) ?
                    gameSetting.getAdChannelChildId() : "";
            SdkConfig.supportLogout = gameSetting.isSupportLogout();
            SdkConfig.fastLogin = gameSetting.isFastLogin();
        } catch (Throwable e) {
            // 原样抛出，包括受检异常
            throw sneakyThrow(e);
        }
    }

    public GardaTroGameSetting getGameSetting() {
        return gameSetting;
    }

    /**
     * Rethrows any Throwable, checked ones included, without wrapping, because the cast to T is
     * erased at runtime. The RuntimeException return type only allows writing throw
     * sneakyThrow(e); the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
