/*
 * Payment screen that picks a fragment by the "payChannel" extra and reports the outcome through
 * the static payCallBack. Results from screens started for a result arrive in onActivityResult,
 * which maps them to an SDK status code and message. Results and background changes are posted to
 * a main-looper Handler. Message 1 carries the code in arg1 and the message in obj; after an
 * optional account-bind prompt it invokes the callback and finishes. Message 2 carries a color
 * resource id for the background.
 */
package com.gardatro.sdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.gardatro.sdk.GardaTroGameSDK;
import com.gardatro.sdk.GardaTroGameSDKStatusCode;
import com.gardatro.sdk.api.LoginManager;
import com.gardatro.sdk.interfaces.IGardaTroCallBack;
import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.model.SdkConfig;
import com.gardatro.sdk.util.Logger;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.view.pay.PayChannelListFragment;
import com.gardatro.sdk.view.pay.PaySwitchFragment;

/**
 * @功能：支付选择Activity
 */
public class GardaTroPayActivity extends GardaTroBaseActivity {

    /**
     * Static and shared by all instances; it must be set before this screen starts, or results are
     * dropped silently.
     */
    public static IGardaTroCallBack payCallBack;

    public static String lyOrderId = "";


    /**
     * 支付界面背景
     */
    private View payBackgroundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "ly_activity_main_layout"));
        // Static lyOrderId is cleared each time a pay screen opens.
        lyOrderId = "";
        // Needed by message 2. Messages posted from the show methods are handled only after
        // onCreate returns, so this is already assigned by then.
        payBackgroundView = findViewById(ResourceUtil.getId(GardaTroPayActivity.this,"ly_main_view"));


        String payChannel = getIntent().getStringExtra("payChannel");
        // Only the exact value "tencent" picks the switch fragment; null, empty or any other value
        // picks the channel list.
        if(TextUtils.isEmpty(payChannel) || !"tencent".equals(payChannel)){
            showDefaultPayFragment();
        }else{
            showTencentPayFragment();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Defaults to an error, so every case not matched below reports CODE_PAY_ERR with "支付失败".
        int result = GardaTroGameSDKStatusCode.CODE_PAY_ERR;
        String message = "支付失败";
        // Request 1000 with RESULT_OK means a scan flow finished. Request 1001 expects an
        // ApiResult under "result", as ScancodeH5Activity returns after its order query.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            result = GardaTroGameSDKStatusCode.CODE_PAY_SCAN;
            message = "操作完成";
        } else if (resultCode == RESULT_OK && requestCode == 1001) {

            if (data != null && data.getExtras() != null) {

                ApiResult queryResult = (ApiResult) data.getExtras().getSerializable("result");
                if (queryResult != null) {
                    if (queryResult.isSuccess()) {
                        result = GardaTroGameSDKStatusCode.CODE_PAY_SUCC;
                        message = "支付成功";
                    } else {
                        // A failed query keeps CODE_PAY_ERR but passes on the server's message.
                        message = queryResult.getMessage();
                    }
                } else {
                    message = "支付失败";

                }
            } else {
                message = "支付失败";

            }
        } else {

            // Any other result reads the "respCode" extras: 00 success, 01 failure, 02 user
            // cancel, 03 unknown state. A missing or different code keeps the default; for
            // example, a cancelled request 1000 with no data reports CODE_PAY_ERR "支付失败".
            if (data != null && data.getExtras() != null) {
                String respCode = data.getExtras().getString("respCode");
                String errorCode = data.getExtras().getString("errorCode");
                String respMsg = data.getExtras().getString("respMsg");
                if (!TextUtils.isEmpty(respCode)) {
                    if (respCode.equalsIgnoreCase("00")) {
                        Logger.logInfo("支付成功");
                        result = GardaTroGameSDKStatusCode.CODE_PAY_SUCC;
                        message = "支付成功！";
                    } else if (respCode.equalsIgnoreCase("01")) {
                        Logger.logError("错误码: " + errorCode);
                        Logger.logError("原因: " + respMsg);
                        result = GardaTroGameSDKStatusCode.CODE_PAY_ERR;
                        message = "支付失败！";
                    } else if (respCode.equalsIgnoreCase("02")) {
                        result = GardaTroGameSDKStatusCode.CODE_PAY_ERR;
                        message = "用户取消了支付";
                    } else if (respCode.equalsIgnoreCase("03")) {
                        Logger.logError("错误码: " + errorCode);
                        Logger.logError("原因: " + respMsg);
                        result = GardaTroGameSDKStatusCode.CODE_PAY_ERR;
                        message = "返回未知状态！";
                    }
                }
            }
        }
        // Goes through the handler, so the callback runs on the main thread after this method
        // returns, and the screen then finishes.
        sendPayResult(result, message);

    }


    @Override
    public void onBackPressed() {
        if (null != payCallBack) {
            // Back reports a cancel directly, bypassing the handler and the bind prompt.
            payCallBack.callBack(GardaTroGameSDKStatusCode.CODE_PAY_ERR, "取消支付");
        }
        super.onBackPressed();
    }


    /**
     * 默认主界面
     */
    private void showDefaultPayFragment() {
        // Posted rather than applied, so the color is set once onCreate has assigned
        // payBackgroundView.
        sendBackgroundColor(android.R.color.transparent);
        PayChannelListFragment fragment = new PayChannelListFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(ResourceUtil.getId(GardaTroPayActivity.this,"ly_main_view"), fragment).commitAllowingStateLoss();
    }

    /**
     * 腾讯渠道主界面
     */
    private void showTencentPayFragment() {
        sendBackgroundColor(android.R.color.white);
        PaySwitchFragment fragment = new PaySwitchFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(ResourceUtil.getId(GardaTroPayActivity.this,"ly_main_view"), fragment).commitAllowingStateLoss();
    }

    /**
     * 在主线程回调支付结果及设置背景色
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int result = msg.arg1;
                try {
                    // The prompt shows only when bindPromptAfterPay is on, the payment succeeded,
                    // the game is not isDjGame and the user's flag is not 1. Trial users get the
                    // account dialog; everyone else gets the bind dialog.
                    if (SdkConfig.bindPromptAfterPay && result == GardaTroGameSDKStatusCode.CODE_PAY_SUCC) {
                        if (!GardaTroGameSDK.getInstance().getGameSetting().isDjGame()) {
                            if (SdkConfig.currentUser.getFlag() != 1) {
                                if (SdkConfig.currentUser.isTrial()) {
                                    LoginManager.getInstance().showAccountDialog(new String[0]);
                                } else {
                                    LoginManager.getInstance().showAccountBindDialog();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure here, such as a null currentUser, is swallowed so the callback
                    // and finish still run.
                    e.printStackTrace();

                }
                if (payCallBack != null) {
                    payCallBack.callBack(result, msg.obj);
                }
                finish();
            } else if (msg.what == 2) {
                // arg1 is a color resource id, resolved to a color value here.
                payBackgroundView.setBackgroundColor(getResources().getColor(msg.arg1));
            }

        }
    };


    private void sendBackgroundColor(int color) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.arg1 = color;
        messageHandler.sendMessage(msg);
    }


    /**
     * Public so other code holding this screen can report a result; obj reaches the callback as
     * its message.
     */
    public void sendPayResult(int result, Object obj) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = result;
        msg.obj = obj;
        messageHandler.sendMessage(msg);
    }


}
