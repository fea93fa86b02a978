/*
 * Keeps one process-wide set of payment session settings: display and behaviour flags, order and
 * merchant strings, the pay info, session id, presenter, dialog, result callback and Android
 * context. Callers reach it through getInstance, which returns the object built by
 * SessionConfigHolder. Some setters return this so calls can be chained, others return nothing.
 * reset clears only the per-order data, so flags and UI objects carry over from one payment to the
 * next.
 */
package com.bramelio.plugin.config;

import android.app.Activity;
import android.content.Context;

import com.bramelio.plugin.service.callback.InfoCallback;
import com.bramelio.plugin.service.model.PayInfo;
import com.bramelio.plugin.base.BasePayPresenter;
import com.bramelio.plugin.view.LoadingDialog;

/**
 * 支付参数配置
 */
public class SessionConfig {
    /**
     * payDone through debug and forceLogin through notify default to false, and showTip through
     * enableSound default to true.
     */
    private boolean payDone = false;
    private boolean loading = false;
    private boolean cancelable = false;
    private boolean finishOnBack = false;
    private boolean hasCallback = false;
    private boolean debug = false;
    private boolean showTip = true;
    private boolean showLoading = true;
    private boolean showResult = true;
    /**
     * allowRetry and noRetry are separate fields: setting one never changes the other, so both can
     * be true at once.
     */
    private boolean allowRetry = true;
    private boolean showProgress = true;
    private boolean enableBack = true;
    private boolean enableSound = true;
    private boolean forceLogin = false;
    private boolean closeOnResult = false;
    private boolean hideTitle = false;
    private boolean portrait = false;
    private boolean noRetry = false;
    private boolean callbackEnabled = false;
    private boolean notify = false;

    private boolean checkNetwork = true;

    /**
     * orderInfo, merchantId, payInfo and sessionId are cleared by reset, together with presenter;
     * resultCallback, payView, context and activity survive it.
     */
    private String orderInfo = null;
    private String merchantId = null;
    private PayInfo payInfo = null;
    private String sessionId;
    private InfoCallback resultCallback;
    private LoadingDialog payView = null;
    private BasePayPresenter presenter;
    private Context context;
    private Activity activity;

    /**
     * Package-private, so only classes in this package, such as the holder, can create instances.
     */
    SessionConfig() {
    }

    /**
     * Every call returns the same object, so settings written by one caller are seen by all.
     */
    public static SessionConfig getInstance() {
        return SessionConfigHolder.instance;
    }

    public boolean isCheckNetwork() {
        return checkNetwork;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public LoadingDialog getPayView() {
        return payView;
    }

    /**
     * Clears only per-order references; flags such as payDone and loading keep their values, as do
     * resultCallback, payView and context, so set them again if the next payment must start fresh.
     */
    public void reset() {
        this.orderInfo = null;
        this.merchantId = null;
        this.payInfo = null;
        this.sessionId = null;
        this.presenter = null;
        // Only asks the runtime to collect garbage; the JVM may ignore the request.
        System.gc();
    }

    /**
     * Returns this so the call can be chained with setOrderInfo, setMerchantId and the other
     * chaining setters.
     */
    public SessionConfig setResultCallback(InfoCallback callback) {
        this.resultCallback = callback;
        return this;
    }

    public SessionConfig setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
        return this;
    }

    /**
     * Stored as given and kept until replaced, since reset does not clear it.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public void setPresenter(BasePayPresenter presenter) {
        this.presenter = presenter;
    }

    public void setPayView(LoadingDialog payView) {
        this.payView = payView;
    }

    /**
     * callbackEnabled and hasCallback are separate flags with their own setters and getters.
     */
    public void setCallbackEnabled(boolean callbackEnabled) {
        this.callbackEnabled = callbackEnabled;
    }

    public Context getContext() {
        return this.context;
    }

    public SessionConfig setMerchantId(String merchantId) {
        this.merchantId = merchantId;
        return this;
    }

    /**
     * Only stores the flag; it does not show or hide payView.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public BasePayPresenter getPresenter() {
        return this.presenter;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public boolean isCallbackEnabled() {
        return this.callbackEnabled;
    }

    public void setShowResult(boolean showResult) {
        this.showResult = showResult;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setAllowRetry(boolean allowRetry) {
        this.allowRetry = allowRetry;
    }

    public boolean isShowTip() {
        return showTip;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setEnableBack(boolean enableBack) {
        this.enableBack = enableBack;
    }

    public boolean isShowResult() {
        return showResult;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public boolean isPortrait() {
        return this.portrait;
    }

    public void setNoRetry(boolean noRetry) {
        this.noRetry = noRetry;
    }

    public boolean isAllowRetry() {
        return allowRetry;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setHideTitle(boolean hide) {
        this.hideTitle = hide;
    }

    public boolean isEnableBack() {
        return enableBack;
    }


    public SessionConfig setCloseOnResult(boolean closeOnResult) {
        this.closeOnResult = closeOnResult;
        return this;
    }

    public boolean isNoRetry() {
        return noRetry;
    }

    /**
     * Not touched by reset, so a true value stays true for the next order until set to false.
     */
    public SessionConfig setPayDone(boolean payDone) {
        this.payDone = payDone;
        return this;
    }

    public boolean isNotify() {
        return notify;
    }

    public SessionConfig setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public InfoCallback getResultCallback() {
        return this.resultCallback;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public SessionConfig setFinishOnBack(boolean finishOnBack) {
        this.finishOnBack = finishOnBack;
        return this;
    }

    public SessionConfig setHasCallback(boolean hasCallback) {
        this.hasCallback = hasCallback;
        return this;
    }

    public boolean isHideTitle() {
        return hideTitle;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setEnableSound(boolean enableSound) {
        this.enableSound = enableSound;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setForceLogin(boolean forceLogin) {
        this.forceLogin = forceLogin;
    }

    public boolean isCloseOnResult() {
        return this.closeOnResult;
    }

    public boolean isPayDone() {
        return payDone;
    }

    public boolean isCancelable() {
        return this.cancelable;
    }

    public boolean isFinishOnBack() {
        return this.finishOnBack;
    }

    public boolean isHasCallback() {
        return this.hasCallback;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public boolean isForceLogin() {
        return forceLogin;
    }
}
