package com.bramelio.plugin.request.callback;

import com.bramelio.plugin.core.task.result.PayResult;

/**
 * Receives each request's result on the main thread.
 */
public interface RequestCallback {
    void onTaskResult(PayResult payResult);
}
