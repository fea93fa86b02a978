package com.bramelio.plugin.launcher;

import android.app.Activity;

import com.bramelio.plugin.config.SessionConfig;
import com.bramelio.plugin.constant.status.CallMhtStatus;
import com.bramelio.plugin.constant.status.ErrorCode;
import com.bramelio.plugin.service.callback.InfoCallback;
import com.bramelio.plugin.service.model.OrderInfo;
import com.bramelio.plugin.view.LoadingDialog;

/**
 * The plug-in's entry: init with the paying Activity, give it the loading view and the result
 * callback, then pay with the order text. The result reaches the callback once PayMethodActivity
 * is done.
 */
public final class PayNowSdk {
    private Activity activity;

    PayNowSdk() {
    }

    public static PayNowSdk getInstance() {
        return LauncherHolder.instance;
    }

    public PayNowSdk init(Activity activity) {
        this.activity = activity;
        SessionConfig.getInstance().setContext(activity);
        return this;
    }

    public LoadingDialog createLoadingDialog() {
        return new LoadingDialog(activity);
    }

    public PayNowSdk setLoadingView(LoadingDialog loadingView) {
        SessionConfig.getInstance().setPayView(loadingView);
        return this;
    }

    public PayNowSdk setCallback(InfoCallback callback) {
        SessionConfig.getInstance().setResultCallback(callback).setHasCallback(callback != null);
        return this;
    }

    /**
     * Runs PayLauncher's checks on the order text and, when they pass, starts PayMethodActivity.
     * When they fail, the callback (if one is set) gets CALL_MHT_FAIL at once. Call it on the main
     * thread.
     */
    public void pay(String orderText) {
        PayLauncher launcher = new PayLauncher();
        if (launcher.checkAndInit(activity, orderText)) {
            launcher.startPayActivity();
        } else if (SessionConfig.getInstance().isHasCallback()) {
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.token = CallMhtStatus.CALL_MHT_FAIL.getCode();
            orderInfo.sign = ErrorCode.PE011.name();
            orderInfo.extra = "支付插件校验未通过";
            SessionConfig.getInstance().getResultCallback().onInfoReady(orderInfo);
        }
    }
}
