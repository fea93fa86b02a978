/*
 * Posts the first argument unchanged to the gateway URL through postWithRetry; BaseHandler.handle
 * then classifies the reply.
 */
package com.bramelio.plugin.task.pay.handler;

import com.bramelio.plugin.constant.SdkConfig;
import com.bramelio.plugin.task.PayRequestTask;

public final class OrderHandler extends BaseHandler {

	public OrderHandler(PayRequestTask task) {
		super(task);
	}

	@Override
	protected final String requestData(String... params) {
		String url = SdkConfig.getGatewayUrl();
		String rawInfo = params[0];
		return this.postWithRetry(url, rawInfo);
	}

}
