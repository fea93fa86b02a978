/*
 * Callback with a single method that is handed an OrderInfo.
 */
package com.bramelio.plugin.service.callback;

import com.bramelio.plugin.service.model.OrderInfo;

public interface InfoCallback {
    void onInfoReady(OrderInfo orderInfo);
}
