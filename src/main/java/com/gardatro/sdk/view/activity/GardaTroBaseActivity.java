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
     * One static flag shared by every subclass: the first onDestroy of any instance clears it,
     * even if another is still open.
     */
    public static boolean isRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView, or the platform throws; subclasses therefore call
        // super.onCreate before setting their layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isRunning = true;

        //Android 8.0 上不设置屏幕方向
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if (SdkConfig.screenOrientation == GardaTroScreenOrientation.LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

    }

    @Override
    protected void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

}
