/*
 * Keeps the SDK floating window up for as long as this Service lives: creation gets the shared
 * FloatWindowManager, attaches this service and shows the window, and destruction releases it.
 */
package com.gardatro.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gardatro.sdk.api.FloatWindowManager;

public class GardaTroFloatService extends Service {

    private FloatWindowManager floatManager;

    @Override
    public void onCreate() {
        super.onCreate();

        floatManager = FloatWindowManager.getInstance();
        floatManager.attach(this).show();
    }

    @Override
    public void onDestroy() {
        if (floatManager != null) {
            floatManager.release();
            floatManager = null;
        }
        super.onDestroy();
    }

    /**
     * Returns null, so clients can start this service but cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
