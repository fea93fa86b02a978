/*
 * Forwards task results to the presenter and converts a result map holding a resultStatus string
 * into a response map with respCode and, for failures, errorCode and respMsg. toResponseMap is
 * static and does not depend on the callback role.
 */
package com.bramelio.plugin.request;

import android.text.TextUtils;

import com.bramelio.plugin.constant.status.CallMhtStatus;
import com.bramelio.plugin.constant.status.ErrorCode;
import com.bramelio.plugin.log.Logger;
import com.bramelio.plugin.core.task.result.PayResult;
import com.bramelio.plugin.presenter.pay.PayPresenter;
import com.bramelio.plugin.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PayResultRequest extends BaseRequest {
    public PayResultRequest(PayPresenter presenter, LoadingDialog loadingDialog) {
        super(presenter, loadingDialog);
    }

    @Override
    public void onTaskResult(PayResult payResult) {
        // Passes the result straight to the presenter given at construction.
        this.presenter.onPayResult(payResult);
    }

    // 将 resultStatus 转换为 respCode / errorCode / respMsg
    public static HashMap toResponseMap(Map infoMap) {
        Logger.log(infoMap);
        // A null map yields null rather than an empty map, so callers must check for null.
        if (infoMap == null) {
            return null;
        }

        HashMap resp = new HashMap();
        // Without a resultStatus key the status stays "0", which no case matches, so the default
        // unknown response is built.
        String resultStatus = "0";
        for (String key : (Set<String>) infoMap.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = (String) infoMap.get(key);
            } else if (TextUtils.equals(key, "result") || TextUtils.equals(key, "memo")) {
                infoMap.get(key);
            }
        }
        // The value must be a decimal integer string; anything else, null included, makes
        // Integer.valueOf throw NumberFormatException.
        int status = Integer.valueOf(resultStatus);
        // Example: "6001" gives only respCode CALL_MHT_CANCEL, with no errorCode or respMsg;
        // "1234" gives CALL_MHT_UNKNOWN with PE010.
        switch (status) {
            case 9000:
                resp.put("respCode", CallMhtStatus.CALL_MHT_SUCCESS.getCode());
                break;
            // 4000 and 8000 produce the same failure response with PE004.
            case 4000:
                resp.put("respCode", CallMhtStatus.CALL_MHT_FAIL.getCode());
                resp.put("errorCode", ErrorCode.PE004.name());
                resp.put("respMsg", ErrorCode.PE004.getMessage());
                break;
            case 8000:
                resp.put("respCode", CallMhtStatus.CALL_MHT_FAIL.getCode());
                resp.put("errorCode", ErrorCode.PE004.name());
                resp.put("respMsg", ErrorCode.PE004.getMessage());
                break;
            case 6001:
                resp.put("respCode", CallMhtStatus.CALL_MHT_CANCEL.getCode());
                break;
            case 6002:
                resp.put("respCode", CallMhtStatus.CALL_MHT_FAIL.getCode());
                resp.put("errorCode", ErrorCode.PE002.name());
                resp.put("respMsg", ErrorCode.PE002.getMessage());
                break;
            default:
                resp.put("respCode", CallMhtStatus.CALL_MHT_UNKNOWN.getCode());
                resp.put("errorCode", ErrorCode.PE010.name());
                resp.put("respMsg", ErrorCode.PE010.getMessage());
        }

        return resp;
    }
}
