/*
 * Pays through the Alipay SDK, either in-app with PayTask or by QR code, after submitting the
 * order through ApiManager while a progress dialog shows. The order callback reads poststr from
 * the response. It then runs PayTask.pay on that string (code 1) or forwards it as a QR code URL
 * (code 2), posting the outcome to a main-looper Handler. The handler closes the dialog first. It
 * then either hands the PayTask result to AlipayResult for the stored callback, or builds an HTML
 * page whose image comes from ApiUrls.createQrUrl and opens it in ScancodeH5Activity.
 */
package com.gardatro.sdk.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.gardatro.sdk.ApiUrls;
import com.gardatro.sdk.GardaTroGameSDKStatusCode;
import com.gardatro.sdk.SdkCallbacks;
import com.gardatro.sdk.api.ApiManager;
import com.gardatro.sdk.interfaces.IGardaTroCallBack;
import com.gardatro.sdk.interfaces.IPayment;
import com.gardatro.sdk.model.AlipayResult;
import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.model.GardaTroPayInfo;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.view.activity.ScancodeH5Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GardaTroZFB implements IPayment {

    private IGardaTroCallBack callback;
    private ProgressDialog progressDialog;
    private Activity activity;
    private String payChannelType;

    @Override
    public void pay(final Activity activity, GardaTroPayInfo payInfo, final Bundle dataInfo, IGardaTroCallBack callback) {
        this.activity = activity;
        this.callback = callback;
         payChannelType = dataInfo.getString("payChannelType");

        // Kept in a field so handler can close it later. Both the empty message and the result
        // message try to dismiss it.
        progressDialog = ProgressDialog.show(activity, null, "订单生成中,请稍后...");
        ApiManager.getInstance().submitPayOrder(dataInfo.getString("payChannel"), payChannelType,
                dataInfo.getString("orderType"), payInfo, new SdkCallbacks.ResultCallback() {
                    @Override
                    public void onResultWithData(ApiResult result, Bundle dataInfo) {
                        // Message 0 only closes the dialog. The failure branch below depends on
                        // it, since it posts nothing else.
                        handler.sendEmptyMessage(0);
                        if (result.isSuccess()) {
                            // parsePoststr returns "" on any failure, so both branches below may
                            // receive an empty string.
                            String payParams = parsePoststr(dataInfo);
                            Message msg = Message.obtain();
                            // Only "zfb_qr" takes the QR path. Any other value, null included,
                            // goes to PayTask.
                            if ("zfb_qr".equals(payChannelType)) {
                                msg.obj = payParams;
                                msg.what = 2;
                            } else {
                                // PayTask.pay runs on the thread that delivered the order result.
                                // The string it returns is what handler decodes under code 1.
                                msg.obj = new PayTask(GardaTroZFB.this.activity).pay(payParams, true);
                                msg.what = 1;
                            }
                            handler.sendMessage(msg);
                        } else {
                            // The failure is reported directly on the delivering thread, without
                            // going through handler.
                            if (GardaTroZFB.this.callback != null) {
                                GardaTroZFB.this.callback.callBack(GardaTroGameSDKStatusCode.CODE_PAY_ERR,
                                        GardaTroZFB.this.activity.getString(ResourceUtil.getStringId(GardaTroZFB.this.activity, "ly_code_order_err")));
                            }
                        }
                    }
                });
    }

    /**
     * Runs on the main looper. Message 0 arrives before the result message, so the null and
     * isShowing check turns the second dismissal into a no-op.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            //关闭加载圈
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            //返回结果
            if (1 == msg.what) {
                String result = (String) msg.obj;
                // 通过支付结果处理类，封装返回结果的数据
                AlipayResult alipayResult = new AlipayResult(result);
                // Decoding the result string and reporting the status are left to AlipayResult.
                // This class does not inspect the result.
                alipayResult.notifyCallBack(callback);
            } else if (2 == msg.what) {
                String codeUrl = (String) msg.obj;
                // An empty codeUrl means poststr was missing or unparsable, and it is reported as
                // an order error.
                if (!TextUtils.isEmpty(codeUrl)) {
                    try {
                        StringBuilder html = new StringBuilder("<html lang=\"zh-CN\">");
                        html.append("<body>");
                        html.append("<center>");
                        // codeUrl is encoded as one codeUrl query value, e.g. "a&b=c" becomes
                        // "a%26b%3Dc", so its own separators cannot split the query.
                        html.append("<img width=\"200\" height=\"200\" src=\"").append(ApiUrls.createQrUrl + "?codeUrl=" + URLEncoder.encode(codeUrl, "utf-8")).append("\"/>");
                        html.append("<h4>请使用支付宝扫码支付</h4>");
                        html.append("</center>");
                        html.append("</body>");
                        html.append("</html>");
                        Intent intent = new Intent(activity, ScancodeH5Activity.class);
                        intent.putExtra("title", "支付宝扫码支付");
                        intent.putExtra("payInfo", html.toString());
                        intent.putExtra("type", 1);
                        // Same page type 1 and request code 1000 as GardaTroNOWPAY's scan page.
                        // The result goes to the activity's onActivityResult.
                        activity.startActivityForResult(intent, 1000);
                    } catch (UnsupportedEncodingException e) {
                        if (callback != null) {
                            callback.callBack(GardaTroGameSDKStatusCode.CODE_PAY_ERR,
                                    GardaTroZFB.this.activity.getString(ResourceUtil.getStringId(activity, "ly_code_order_err")));
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.callBack(GardaTroGameSDKStatusCode.CODE_PAY_ERR,
                                GardaTroZFB.this.activity.getString(ResourceUtil.getStringId(activity, "ly_code_order_err")));
                    }
                }
            }
        }
    };

    /**
     * Static and stateless. A null bundle, missing key or bad JSON returns "" without logging,
     * unlike the parsers in the other payment classes.
     */
    private static String parsePoststr(Bundle data) {
        try {
            JSONObject param = new JSONObject(data.getString("payParam"));
            return param.getString("poststr");
        } catch (Exception e) {
            return "";
        }
    }
}
