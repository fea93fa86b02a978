/*
 * Base for the SDK's screens. It removes the title bar, goes fullscreen and keeps a static count
 * of open SDK screens. It also locks orientation from SdkConfig on every Android version except
 * 8.0 (API 26). Subclasses call super.onCreate first and only then set their content view.
 */
package com.gardatro.sdk.view.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.gardatro.sdk.model.GardaTroScreenOrientation;
import com.gardatro.sdk.model.SdkConfig;

/**
 * @功能：无标题的Activity基类
 */
public class GardaTroBaseActivity extends FragmentActivity {

    /**
     * One static flag shared by every subclass: true while any SDK screen is open, each onCreate
     * counting one up and each onDestroy one down.
     */
    public static boolean isRunning;
    /**
     * Number of instances between onCreate and onDestroy. For example, two open screens give 2,
     * and closing one leaves 1, so isRunning stays true.
     */
    private static int openCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView, which subclasses call only after super.onCreate
        // returns; requesting a window feature after content is set makes Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isRunning = ++openCount > 0;

        //Android 8.0 上不设置屏幕方向
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // Any other value, null included, falls through to portrait.
            if (SdkConfig.screenOrientation == GardaTroScreenOrientation.LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Decremented before super.onDestroy so the flag is already false when the last screen
        // finishes tearing down.
        isRunning = --openCount > 0;
        super.onDestroy();
    }

}
