/*
 * Base for request classes that build request strings or JSON for a fixed set of function codes
 * and pass them to the shared RequestManager. Constructing any subclass makes the new object the
 * manager's callback, so it receives the results of tasks started after it until another request
 * object is built.
 */
package com.bramelio.plugin.request;

import com.bramelio.plugin.constant.funcode.FunCode;
import com.bramelio.plugin.constant.funcode.RequestType;
import com.bramelio.plugin.cache.RequestManager;
import com.bramelio.plugin.service.model.PayInfo;
import com.bramelio.plugin.support.message.DataSigner;
import com.bramelio.plugin.log.Logger;
import com.bramelio.plugin.presenter.pay.PayPresenter;
import com.bramelio.plugin.request.callback.RequestCallback;
import com.bramelio.plugin.utils.JsonUtils;
import com.bramelio.plugin.view.LoadingDialog;

import org.json.JSONObject;

public abstract class BaseRequest implements RequestCallback {
    protected LoadingDialog payView = null;
    protected PayPresenter presenter = null;
    protected DataSigner signer = null;
    protected RequestManager requestManager = null;

    /**
     * Because the callback is set here, an older request object stops receiving results for tasks
     * started after this one.
     */
    public BaseRequest(PayPresenter presenter, LoadingDialog payView) {
        this.presenter = presenter;
        this.payView = payView;
        this.requestManager = RequestManager.getInstance();
        this.signer = DataSigner.getInstance();
        this.requestManager.setCallback(this);
    }

    /**
     * JsonUtils copies payInfo into a fresh JSONObject, and its text is sent as the only
     * parameter.
     */
    public void sendPayInfo(PayInfo payInfo) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.fillJson(payInfo, jsonObject);

        this.requestManager.sendRequest(RequestType.REMOTE_SERVICE, FunCode.ALIPAYISV_SK,
                this.payView, jsonObject.toString());
    }

    /**
     * orderParams is taken as the start of a query string: "a=1" becomes "a=1&funcode=" plus the
     * ORDER_INIT code plus "&deviceType=01". The full text is logged.
     */
    public void sendOrderInit(String orderParams) {
        StringBuffer sb = new StringBuffer();
        String request = sb.append(orderParams).append("&funcode=").append(FunCode.ORDER_INIT.getCode())
                .append("&deviceType=").append("01").toString();
        Logger.log("发送的原文:" + request);
        this.requestManager.sendRequest(RequestType.REMOTE_SERVICE, FunCode.ORDER_INIT, this.payView,
                request);
    }

    public void sendQueryResult(String mhtOrderNo, String nowPayOrderNo) {
        String request = DataSigner.buildQuery(mhtOrderNo, nowPayOrderNo);
        Logger.log("发送的原文:" + request);
        // Unlike the other sends, this task is given no dialog.
        this.requestManager.sendRequest(RequestType.REMOTE_SERVICE, FunCode.QUERY_SK001_RESULT, null, request);
    }

    public void sendVoucherGet(String deviceType, String mhtOrderNo, String mhtOrderName,
                               String payChannelType) {
        String request = signer.buildVoucherGet(deviceType, mhtOrderNo, mhtOrderName, payChannelType);
        Logger.log("发送的原文:" + request);
        this.requestManager.sendRequest(RequestType.REMOTE_SERVICE, FunCode.VOUCHER_GET, payView,
                request);
    }
}
