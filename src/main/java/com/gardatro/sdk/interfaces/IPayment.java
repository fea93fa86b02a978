package com.gardatro.sdk.interfaces;

import android.app.Activity;
import android.os.Bundle;

import com.gardatro.sdk.model.GardaTroPayInfo;

/**
 * One pay channel, loaded by class name by the pay fragments. dataInfo holds payChannel,
 * payChannelType and orderType; the result goes to callback (4 paid, 5 scan page done, -4 failed).
 */
public interface IPayment {
    void pay(Activity activity, GardaTroPayInfo payInfo, Bundle dataInfo, IGardaTroCallBack callback);
}
