/*
 * Polls the order query endpoint in the background while a loading dialog is shown, then hands the
 * outcome to a result callback. onPreExecute shows the dialog. doInBackground waits briefly and
 * makes up to three requests. onPostExecute passes the ApiResult to deliverResult, which dismisses
 * the dialog before calling back. The request carries the order id and the token of
 * SdkConfig.currentUser, so a user must be set before execute is called.
 */
package com.gardatro.sdk.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.gardatro.sdk.ApiUrls;
import com.gardatro.sdk.SdkCallbacks;
import com.gardatro.sdk.api.HttpRequest;
import com.gardatro.sdk.api.ResponseParser;
import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.model.Response;
import com.gardatro.sdk.model.SdkConfig;
import com.gardatro.sdk.widget.dialog.LoadingDialog;

public class OrderQueryTask extends AsyncTask<Void, Void, ApiResult> {
    private LoadingDialog progressDialog;
    private Activity activity;
    private String orderId;
    private SdkCallbacks.ResultCallback callback;
    /**
     * Counts failed attempts and is never reset, so one instance supports a single run, which is
     * all an AsyncTask permits anyway.
     */
    private int retryCount = 0;

    public OrderQueryTask(Activity activity, String orderId, SdkCallbacks.ResultCallback callback) {
        this.activity = activity;
        this.orderId = orderId;
        this.callback = callback;
        this.progressDialog = new LoadingDialog(activity, "查询交易结果");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    protected ApiResult doInBackground(Void... params) {
        try {
            // Waits 1.5 seconds before the first query; an interrupt is only logged, and the query
            // still runs.
            Thread.sleep(1500);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle request = new Bundle();
        request.putString("orderId", orderId);
        request.putString("token", SdkConfig.currentUser.getToken());

        ResponseParser parser;
        // Trace: attempts run with retryCount 0, 1 and 2, and each failure sleeps 3 s; after the
        // third, ++retryCount reaches 3 and the loop ends with parser holding the last response.
        do {
            parser = requestOrder(request);
            if (parser.getResult().isSuccess()) {
                break;
            }
            if (retryCount < 3) {
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } while (++retryCount < 3);

        ApiResult result = parser.getResult();
        // A successful query whose payStatus is not "1" means the order has not been paid
        if (parser.getResult().isSuccess() && !"1".equals(parser.getString("payStatus"))) {
            // The fixed code -990000 replaces the server result, so callers see an unpaid order as
            // a failure rather than a success.
            return ApiResult.create(-990000, "订单未支付", "订单未支付");
        }
        return result;
    }

    private ResponseParser requestOrder(Bundle request) {
        Response response = (new HttpRequest()).request(ApiUrls.qOrderUrl, request);
        return new ResponseParser().parse(response.getData());
    }

    @Override
    protected void onPostExecute(ApiResult apiResult) {
        deliverResult(apiResult);
    }

    /**
     * Dismisses the dialog only if it is still showing, then calls back with null extra data;
     * being protected, subclasses can reuse it.
     */
    protected void deliverResult(ApiResult result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (callback != null) {
            callback.onResultWithData(result, null);
        }
    }
}
