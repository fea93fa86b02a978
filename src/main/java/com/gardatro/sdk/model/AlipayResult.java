/*
 * Reads the status and memo out of Alipay's result text once, at construction, and turns them into
 * the SDK's pay codes for the game's callback.
 */
package com.gardatro.sdk.model;

import android.text.TextUtils;

import com.gardatro.sdk.GardaTroGameSDKStatusCode;
import com.gardatro.sdk.interfaces.IGardaTroCallBack;

/**
 * Alipay's result text, resultStatus={9000};memo={...};result={...}. Status 9000 is paid.
 */
public class AlipayResult {
    private String resultStatus;
    private String memo;

    public AlipayResult(String rawResult) {
        resultStatus = valueOf(rawResult, "resultStatus");
        memo = valueOf(rawResult, "memo");
    }

    /**
     * Returns the text between "key={" and the next "}", e.g. "resultStatus={6001};memo={cancel}"
     * gives "6001" for resultStatus; gives "" when the text is empty or lacks the key, and the
     * rest of the text when no closing brace follows.
     */
    private static String valueOf(String rawResult, String key) {
        String prefix = key + "={";
        int start = TextUtils.isEmpty(rawResult) ? -1 : rawResult.indexOf(prefix);
        if (start < 0) {
            return "";
        }
        start += prefix.length();
        int end = rawResult.indexOf("}", start);
        return end < 0 ? rawResult.substring(start) : rawResult.substring(start, end);
    }

    /**
     * Reports 4 when paid, otherwise -4 with Alipay's memo as the reason.
     */
    public void notifyCallBack(IGardaTroCallBack callBack) {
        if (callBack == null) {
            return;
        }
        if ("9000".equals(resultStatus)) {
            callBack.callBack(GardaTroGameSDKStatusCode.CODE_PAY_SUCC, "支付成功");
        } else {
            callBack.callBack(GardaTroGameSDKStatusCode.CODE_PAY_ERR, TextUtils.isEmpty(memo) ? "支付失败" : memo);
        }
    }
}
