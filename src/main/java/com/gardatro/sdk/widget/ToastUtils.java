/*
 * Shows toasts centred on screen from any thread by posting the work to the main looper. While the
 * application context stays the same, one shared Toast is reused. The static toast and context are
 * only touched on the main thread, inside the ToastUtils class lock.
 */
package com.gardatro.sdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast toast = null;
    private static Context context = null;

    /**
     * A null context is ignored without a message, and toasts shown this way always use the short
     * duration.
     */
    public static void show(Context context, String message) {
        if (context == null) {
            return;
        }
        showWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    public static void showWithDuration(final Context context, final String message, final int duration) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (ToastUtils.class) {
                            // The application's context, so that no closed screen is kept alive.
                            if (ToastUtils.context != context.getApplicationContext() || toast == null) {
                                ToastUtils.context = context.getApplicationContext();
                                toast = Toast.makeText(ToastUtils.context, message, duration);
                            }

                            toast.setText(message);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.setDuration(duration);
                            toast.show();
                        }
                    }
                });
            }
        }).start();
    }
}
