/*
 * Runs a PayNowSdk payment. pay stores the activity, callback and channel type in fields, shows a
 * loading dialog and submits the order through ApiManager. The order callback passes work to a
 * main-looper Handler by message code. Code 0 only closes the dialog. Code 1 hands the server's
 * poststr to PayNowSdk with payResultListener attached. Code 2 shows the server's tn as an image
 * on a scan-code page. payResultListener turns the SDK's response code into a status code and
 * message for the stored callback. Each pay call overwrites the fields, so an instance serves one
 * payment at a time.
 */
package com.gardatro.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bramelio.plugin.launcher.PayNowSdk;
import com.bramelio.plugin.service.callback.InfoCallback;
import com.bramelio.plugin.service.model.OrderInfo;
import com.bramelio.plugin.view.LoadingDialog;
import com.gardatro.sdk.GardaTroGameSDKStatusCode;
import com.gardatro.sdk.SdkCallbacks;
import com.gardatro.sdk.api.ApiManager;
import com.gardatro.sdk.interfaces.IGardaTroCallBack;
import com.gardatro.sdk.interfaces.IPayment;
import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.model.GardaTroPayInfo;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.view.activity.ScancodeH5Activity;

import org.json.JSONObject;

public class GardaTroNOWPAY implements IPayment {

    /**
     * payManager and loadingView are set in pay and read later by handler and payResultListener,
     * so pay must run before any message reaches handler.
     */
    private PayNowSdk payManager;
    private IGardaTroCallBack callback;
    private LoadingDialog loadingView;
    private Activity activity;
    private String payChannelType;

    @Override
    public void pay(final Activity activity, GardaTroPayInfo payInfo, final Bundle dataInfo, IGardaTroCallBack callback) {
        this.activity = activity;
        this.callback = callback;
        // Kept in a field because the anonymous order callback reads it only when the server
        // response arrives.
        payChannelType = dataInfo.getString("payChannelType");

        payManager = PayNowSdk.getInstance().init(activity);
        // The dialog comes from the same PayNowSdk instance and is handed back to it through
        // setLoadingView on the code 1 path.
        loadingView = payManager.createLoadingDialog();

        loadingView.setMessage("正在生成订单");
        loadingView.show();
        // The response may arrive on another thread, so all dialog and activity work goes through
        // handler, which runs on the main looper.
        ApiManager.getInstance().submitPayOrder(dataInfo.getString("payChannel"), payChannelType,
                dataInfo.getString("orderType"), payInfo, new SdkCallbacks.ResultCallback() {
                    @Override
                    public void onResultWithData(ApiResult result, Bundle data) {
                        // Sent before the result message, so loadingView.dismiss() runs even when
                        // the order fails, since that path posts nothing else.
                        handler.sendEmptyMessage(0);
                        if (result.isSuccess()) {
                            Message msg = Message.obtain();
                            msg.obj = data;
                            // Only "weixin_qr" picks the scan-code path (2). Any other value, null
                            // included, picks the SDK path (1).
                            if ("weixin_qr".equals(payChannelType)) {
                                msg.what = 2;
                            } else {
                                msg.what = 1;
                            }
                            handler.sendMessage(msg);
                        } else {
                            // This failure report is made directly on the thread that delivered
                            // the order result, not through handler.
                            if (GardaTroNOWPAY.this.callback != null) {
                                GardaTroNOWPAY.this.callback.callBack(GardaTroGameSDKStatusCode.CODE_PAY_ERR, GardaTroNOWPAY.this.activity.getString(ResourceUtil.getStringId(GardaTroNOWPAY.this.activity, "ly_code_order_err")));
                            }
                        }
                    }
                });
    }

    /**
     * Every message closes the loading dialog first. Code 0, and any code other than 1 or 2, does
     * nothing more.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            loadingView.dismiss();
            if (1 == msg.what) {
                Bundle data = (Bundle) msg.obj;
                String poststr = parsePoststr(data);
                // The dialog and result listener are set before pay so the SDK can use both. An
                // empty poststr from a parse failure is still passed on.
                payManager.setLoadingView(loadingView).setCallback(payResultListener).pay(poststr);
            } else if (2 == msg.what) {
                Bundle data = (Bundle) msg.obj;
                String tn = parseTn(data);
                // A missing key or bad payParam gives "", which ends here with the order error
                // string.
                if (TextUtils.isEmpty(tn)) {
                    if (callback != null) {
                        callback.callBack(GardaTroGameSDKStatusCode.CODE_PAY_ERR,
                                GardaTroNOWPAY.this.activity.getString(ResourceUtil.getStringId(activity, "ly_code_order_err")));
                    }
                    return;
                }

                StringBuilder html = new StringBuilder("<html lang=\"zh-CN\">");
                html.append("<body>");
                html.append("<center>");
                // Each space in tn becomes '+' before it is used as the image src, so "a b"
                // becomes "a+b".
                html.append("<img width=\"200\" height=\"200\" src=\"").append(tn.replace(" ", "+")).append("\"/>");
                html.append("<h4>请使用微信扫码支付</h4>");
                html.append("</center>");
                html.append("</body>");
                Intent intent = new Intent(activity, ScancodeH5Activity.class);
                intent.putExtra("title", "微信扫码支付");
                intent.putExtra("payInfo", html.toString());
                intent.putExtra("type", 1);
                // The page's result comes back to the activity's onActivityResult under request
                // code 1000. Nothing in this class reads it.
                activity.startActivityForResult(intent, 1000);
            }
        }
    };

    /**
     * "00" reports CODE_PAY_SUCC. "02" (cancel), "01" (failure, with errorCode and extra), "03"
     * (unknown, with extra) and any other code (echoing respCode and extra) all report
     * CODE_PAY_ERR.
     */
    private InfoCallback payResultListener = new InfoCallback() {
        @Override
        public void onInfoReady(OrderInfo orderInfo) {
            // OrderInfo's fields are reused here: token carries the response code, sign the error
            // code and extra the reason.
            String respCode = orderInfo.token;
            String errorCode = orderInfo.sign;
            String extra = orderInfo.extra;

            StringBuilder msg = new StringBuilder();
            int code = GardaTroGameSDKStatusCode.CODE_PAY_ERR;
            if (respCode.equals("00")) {
                msg.append("交易状态:成功");
                code = GardaTroGameSDKStatusCode.CODE_PAY_SUCC;
            } else if (respCode.equals("02")) {
                msg.append("交易状态:取消");
            } else if (respCode.equals("01")) {
                msg.append("交易状态:失败").append("\n").append("错误码:" + errorCode).append("原因:" + extra);
            } else if (respCode.equals("03")) {
                msg.append("交易状态:未知").append("\n").append("原因:" + extra);
            } else {
                msg.append("respCode=").append(respCode).append("\n").append("respMsg=").append(extra);
            }
            if (callback != null) {
                callback.callBack(code, msg.toString());
            }
        }
    };

    /**
     * Parses payParam as a JSON object and returns its poststr. A null bundle, a missing key or
     * bad JSON prints the stack trace and returns "".
     */
    private String parsePoststr(Bundle data) {
        try {
            JSONObject param = new JSONObject(data.getString("payParam"));
            return param.getString("poststr");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same as parsePoststr but reads tn. The "" it returns on failure is caught by the empty check
     * in handler.
     */
    private String parseTn(Bundle data) {
        try {
            JSONObject param = new JSONObject(data.getString("payParam"));
            return param.getString("tn");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
