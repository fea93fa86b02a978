/*
 * Drives the payment as a chain of callbacks. onCreate sends order init through PayResultRequest,
 * and each successful result in onPayResult sends the next request chosen by its FunCode, so the
 * steps run as order init, pay info, then result query. Every way out, whether an unsuccessful
 * step, the final status or Back, goes through finishWith. finishWith is the one place that
 * dismisses the loading view, calls the result callback and finishes. nowPayOrderNo carries state
 * from the first step to the last.
 */
package com.bramelio.plugin.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.bramelio.plugin.config.SessionConfig;
import com.bramelio.plugin.constant.status.CallMhtStatus;
import com.bramelio.plugin.constant.status.ErrorCode;
import com.bramelio.plugin.constant.status.HandleStatus;
import com.bramelio.plugin.constant.status.ResponseCode;
import com.bramelio.plugin.core.task.result.PayResult;
import com.bramelio.plugin.presenter.pay.PayPresenter;
import com.bramelio.plugin.request.PayResultRequest;
import com.bramelio.plugin.service.model.OrderInfo;
import com.bramelio.plugin.service.model.PayInfo;
import com.bramelio.plugin.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A translucent activity that runs the order through the gateway: order init, the SK001 pay
 * request, then the result query. It hands SessionConfig's InfoCallback an OrderInfo (token: the
 * CallMhtStatus code, sign: the error code, extra: the reason) and closes. Back cancels.
 */
public class PayMethodActivity extends Activity implements PayPresenter {
    private PayInfo payInfo;
    private PayResultRequest request;
    private LoadingDialog loadingDialog;
    private String nowPayOrderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the window is created translucent and the
        // merchant's screen stays visible behind it.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        // The parsed order comes from the launching intent under PRE_SIGN_STR. If that extra is
        // missing, payInfo is null and toOrderText throws.
        payInfo = (PayInfo) getIntent().getSerializableExtra("PRE_SIGN_STR");
        // The view given through PayNowSdk.setLoadingView; it may be null, and finishWith allows
        // for that.
        loadingDialog = SessionConfig.getInstance().getPayView();
        request = new PayResultRequest(this, loadingDialog);
        // The order text is rebuilt from the parsed PayInfo, so its key order and encoding are
        // fixed here.
        request.sendOrderInit(toOrderText(payInfo));
    }

    @Override
    public void onPayResult(PayResult payResult) {
        // A result that arrives after finishing has begun, for example after Back, is dropped, so
        // the callback is told only once.
        if (isFinishing()) {
            return;
        }
        // A timeout maps to CALL_MHT_UNKNOWN rather than FAIL, which leaves the payment outcome
        // open.
        if (payResult.handleStatus == HandleStatus.HANDLE_NET_TIME_OUT) {
            finishWith(CallMhtStatus.CALL_MHT_UNKNOWN, payResult.errorCode, payResult.errorMessage);
            return;
        }
        // Any other status that is not a success, null included, ends as CALL_MHT_FAIL with the
        // handler's error code and message.
        if (payResult.handleStatus != HandleStatus.HANDLE_SUCCESS) {
            finishWith(CallMhtStatus.CALL_MHT_FAIL, payResult.errorCode, payResult.errorMessage);
            return;
        }
        switch (payResult.funCode) {
            case ORDER_INIT:
                // Kept for the final query, which needs both the merchant order id and this
                // number. If responseData lacks the key, it stays null.
                nowPayOrderNo = (String) payResult.responseData.get("nowPayOrderNo");
                request.sendPayInfo(payInfo);
                break;
            // The pay request succeeded, so the result query follows.
            case ALIPAYISV_SK:
                request.sendQueryResult(payInfo.mhtOrderId, nowPayOrderNo);
                break;
            // Every FunCode other than the two above is read as a result query.
            default:
                // The result query: transStatus A001 is paid, A002 failed, anything else still
                // pending after the handler's retries.
                String transStatus = (String) payResult.responseData.get("transStatus");
                if (ResponseCode.SUCCESS.getCode().equals(transStatus)) {
                    finishWith(CallMhtStatus.CALL_MHT_SUCCESS, null, null);
                } else if ("A002".equals(transStatus)) {
                    finishWith(CallMhtStatus.CALL_MHT_FAIL, ErrorCode.PE004.name(), ErrorCode.PE004.getMessage());
                } else {
                    finishWith(CallMhtStatus.CALL_MHT_UNKNOWN, ErrorCode.PE010.name(), ErrorCode.PE010.getMessage());
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always cancels, even while a request is running; a result that arrives later is
        // dropped by the isFinishing check.
        finishWith(CallMhtStatus.CALL_MHT_CANCEL, null, null);
    }

    private void finishWith(CallMhtStatus status, String errorCode, String reason) {
        // The view may be absent or already closed, so it is dismissed only while it is showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.token = status.getCode();
        orderInfo.sign = errorCode;
        orderInfo.extra = reason;
        // The result callback is used without a null check, so one must be set through
        // PayNowSdk.setCallback before paying.
        SessionConfig.getInstance().getResultCallback().onInfoReady(orderInfo);
        finish();
    }

    /**
     * The order as "key=value&..." with the PayInfo field names as keys, values URL-encoded.
     */
    private static String toOrderText(PayInfo payInfo) {
        // Every field must be non-null here, because encode throws on null. For example, orderName
        // "A B" is sent as orderName=A+B.
        return "appId=" + encode(payInfo.appId) + "&mhtOrderId=" + encode(payInfo.mhtOrderId) + "&orderName="
                + encode(payInfo.orderName) + "&orderType=" + encode(payInfo.orderType) + "&currencyType="
                + encode(payInfo.currencyType) + "&orderAmount=" + encode(payInfo.orderAmount) + "&orderDetail="
                + encode(payInfo.orderDetail) + "&orderStartTime=" + encode(payInfo.orderStartTime) + "&notifyUrl="
                + encode(payInfo.notifyUrl) + "&charset=" + encode(payInfo.charset) + "&payChannelType="
                + encode(payInfo.payChannelType);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
