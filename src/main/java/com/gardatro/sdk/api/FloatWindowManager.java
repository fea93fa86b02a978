/*
 * Puts a floating button over other apps that opens GardaTroMainActivity when tapped. One shared
 * instance is set up by attach, which inflates the ly_float_window layout and builds its window
 * parameters; show adds that view to the window manager, and release removes it and clears the
 * context, view and window manager. Calls go attach, show, release, and attach must run again
 * before the next show, since release nulls the fields that show and the click handler use.
 */
package com.gardatro.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.gardatro.sdk.util.AppUtils;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.view.activity.GardaTroMainActivity;

/**
 * 悬浮窗按钮，点击打开用户中心
 */
public class FloatWindowManager {

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View floatView;

    private FloatWindowManager() {
    }

    /**
     * The holder class loads on the first getInstance call, so the single instance is created
     * lazily and once, without locking.
     */
    private static class InstanceHolder {
        private static final FloatWindowManager INSTANCE = new FloatWindowManager();
    }

    public static FloatWindowManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public FloatWindowManager attach(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        floatView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ly_float_window"), null);
        floatView.setOnClickListener(floatClickListener);

        layoutParams = new WindowManager.LayoutParams();
        // From API 26 an overlay window must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input and the soft keyboard stay with the game's window beneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With START|TOP gravity, x stays 0 at the left edge and y sets the button 100 dp below
        // the top, e.g. 300 px at density 3.
        layoutParams.y = AppUtils.dpToPx(context, 100);
        return this;
    }

    public void show() {
        windowManager.addView(floatView, layoutParams);
    }

    public void release() {
        windowManager.removeView(floatView);
        floatView = null;
        windowManager = null;
        context = null;
    }

    private View.OnClickListener floatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, GardaTroMainActivity.class);
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    };
}
