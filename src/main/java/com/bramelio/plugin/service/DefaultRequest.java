/*
 * Builds an error report as JSON with the EXCEPTION_SK funcode, the error code, its description
 * and the current session id. It sends the report as a REMOTE_SERVICE request through the
 * inherited request manager. The reply goes only to the debug log.
 */
package com.bramelio.plugin.service;

import com.bramelio.plugin.config.SessionConfig;
import com.bramelio.plugin.constant.funcode.FunCode;
import com.bramelio.plugin.constant.funcode.RequestType;
import com.bramelio.plugin.core.task.result.PayResult;
import com.bramelio.plugin.log.Logger;
import com.bramelio.plugin.request.BaseRequest;

import org.json.JSONObject;

/**
 * Sends error reports (SK002) to the gateway. Like every BaseRequest, building it makes it the
 * request manager's callback; it is built on the first getInstance call.
 */
public final class DefaultRequest extends BaseRequest {

    DefaultRequest() {
        super(null, null);
    }

    public static DefaultRequest getInstance() {
        return ServiceHolder.instance;
    }

    public void reportError(String errorCode, String errorDesc) {
        JSONObject report = new JSONObject();
        try {
            report.put("funcode", FunCode.EXCEPTION_SK.getCode());
            report.put("errorCode", errorCode);
            report.put("errorDesc", errorDesc);
            report.put("sessionId", SessionConfig.getInstance().getSessionId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.requestManager.sendRequest(RequestType.REMOTE_SERVICE, FunCode.EXCEPTION_SK, null, report.toString());
    }

    @Override
    public void onTaskResult(PayResult payResult) {
        // Only responseCode is logged; a failed report is neither retried nor passed on.
        Logger.debug("错误上报结果: " + payResult.responseCode);
    }
}
