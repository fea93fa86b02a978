/*
 * Starts request tasks for a caller-chosen function code and keeps each task in a static map keyed
 * by that code. One shared instance holds a single callback, which each task created afterwards
 * receives when it is built.
 */
package com.bramelio.plugin.cache;

import com.bramelio.plugin.constant.funcode.FunCode;
import com.bramelio.plugin.constant.funcode.RequestType;
import com.bramelio.plugin.task.PayRequestTask;
import com.bramelio.plugin.request.callback.RequestCallback;
import com.bramelio.plugin.view.LoadingDialog;

import java.util.HashMap;

public final class RequestManager {
    private static HashMap tasks = new HashMap();
    private RequestCallback callback = null;

    public static RequestManager getInstance() {
        return RequestManagerHolder.instance;
    }

    // 供 RequestManagerHolder 创建单例
    RequestManager() {
    }

    public final void sendRequest(RequestType requestType, FunCode funcode,
                                  LoadingDialog payView, String... params) {
        // The callback is read at this point, so a later setCallback does not reach tasks already
        // started.
        PayRequestTask task = new PayRequestTask(this.callback, requestType, funcode, payView);
        task.execute(params);
        // A later request with the same FunCode replaces the stored task.
        tasks.put(funcode, task);
    }

    public final void setCallback(RequestCallback callback) {
        this.callback = callback;
    }
}
