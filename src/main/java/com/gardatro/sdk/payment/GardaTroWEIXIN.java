/*
 * Submits an order through ApiManager. On success it opens a scan-code page whose payInfo is the
 * tn nested inside the server's payParam. The order callback uses AppUtils.sendMessage to post to
 * a main-looper Handler: code 1 with the response Bundle on success, code 0 with the ApiResult on
 * failure. No loading dialog is shown. The activity and callback are kept in fields so the handler
 * can reach them later.
 */
package com.gardatro.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.gardatro.sdk.GardaTroGameSDKStatusCode;
import com.gardatro.sdk.SdkCallbacks;
import com.gardatro.sdk.api.ApiManager;
import com.gardatro.sdk.interfaces.IGardaTroCallBack;
import com.gardatro.sdk.interfaces.IPayment;
import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.model.GardaTroPayInfo;
import com.gardatro.sdk.util.AppUtils;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.view.activity.ScancodeH5Activity;

import org.json.JSONObject;

public class GardaTroWEIXIN implements IPayment {

    private IGardaTroCallBack callback;
    private String payChannelType;
    private Activity activity;

    @Override
    public void pay(final Activity activity, GardaTroPayInfo payInfo, final Bundle dataInfo, IGardaTroCallBack callback) {
        this.activity = activity;
        this.callback = callback;
        payChannelType = dataInfo.getString("payChannelType");

        ApiManager.getInstance().submitPayOrder(dataInfo.getString("payChannel"), payChannelType, dataInfo.getString("orderType"), payInfo, new SdkCallbacks.ResultCallback() {
            @Override
            public void onResultWithData(ApiResult result, Bundle dataInfo) {
                if (result.isSuccess()) {
                    AppUtils.sendMessage(handler, dataInfo, 1);
                } else {
                    AppUtils.sendMessage(handler, result, 0);
                }
            }
        });
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    Bundle data = (Bundle) msg.obj;
                    String tn = parseTn(data);
                    // A non-empty tn opens the page with type 2 and request code 1001, passing
                    // orderId too. The return skips the error report below.
                    if (!TextUtils.isEmpty(tn)) {
                        Intent intent = new Intent(activity, ScancodeH5Activity.class);
                        intent.putExtra("title", "微信支付");
                        intent.putExtra("orderId", data.getString("orderId"));
                        intent.putExtra("payInfo", tn);
                        intent.putExtra("type", 2);
                        activity.startActivityForResult(intent, 1001);
                        return;
                    }

                    // Reached when tn is empty, from a null bundle, missing keys or bad JSON. It
                    // reports a parameter-error message.
                    if (callback != null) {
                        callback.callBack(GardaTroGameSDKStatusCode.CODE_PAY_ERR, "参数异常");
                    }
                    break;
                }

                // msg.obj holds the ApiResult here, but only the generic order error string is
                // reported.
                case 0: {
                    if (callback != null) {
                        callback.callBack(GardaTroGameSDKStatusCode.CODE_PAY_ERR, activity.getString(ResourceUtil.getStringId(activity, "ly_code_order_err")));
                    }
                }
            }
        }
    };

    /**
     * payParam is JSON whose "params" value is itself parsed as JSON holding tn, so
     * {"params":"{\"tn\":\"x\"}"} yields "x". A null bundle or any parse failure returns "".
     */
    private String parseTn(Bundle data) {
        if (data == null) return "";
        try {
            JSONObject result = new JSONObject(data.getString("payParam"));
            JSONObject param = new JSONObject(result.getString("params"));
            return param.getString("tn");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
