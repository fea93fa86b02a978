// Stand-in for Alipay's app SDK class com.alipay.sdk.app.PayTask (no registry serves it): no wallet, just a result text.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * pay() answers in Alipay's result text form, resultStatus={..};memo={..};result={..}.
 * It answers 6001 (the user cancelled, so unpaid) unless a test has called setNextResultStatus,
 * which holds for the next pay() only.
 */
public class PayTask {

    private static String nextResultStatus;
    private static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** Sets the resultStatus of the next pay(), e.g. "9000" paid, "4000" failed, "8000" processing. */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /** The order text the last pay() was given, or null. */
    public static synchronized String lastOrderInfo() {
        return lastOrderInfo;
    }

    public synchronized String pay(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            lastOrderInfo = orderInfo;
            status = nextResultStatus != null ? nextResultStatus : "6001";
            nextResultStatus = null;
        }
        String memo = "9000".equals(status) ? "" : ("6001".equals(status) ? "用户中途取消" : "支付未完成");
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
