package com.bramelio.plugin.core.task.factory.executor;

import com.bramelio.plugin.constant.funcode.FunCode;
import com.bramelio.plugin.constant.status.HandleStatus;
import com.bramelio.plugin.core.task.handler.api.PayHandler;
import com.bramelio.plugin.core.task.result.PayResult;
import com.bramelio.plugin.task.PayRequestTask;
import com.bramelio.plugin.task.pay.handler.OrderHandler;
import com.bramelio.plugin.task.pay.handler.QueryResultHandler;
import com.bramelio.plugin.task.pay.handler.Sk001QueryHandler;

/**
 * Runs a request with the handler of its FunCode: order and voucher requests go to the gateway as
 * they are, SK requests are signed and encrypted, result queries are retried while pending.
 */
public final class PayTaskExecutor {
	private PayRequestTask task;

	public PayTaskExecutor(PayRequestTask task) {
		this.task = task;
	}

	public final PayResult execute(FunCode funCode, String... params) {
		PayHandler handler;
		switch (funCode) {
			case ORDER_INIT:
			case VOUCHER_GET:
			case PREPAY_TRANS:
				handler = new OrderHandler(task);
				break;
			case ALIPAYISV_SK:
			case EXCEPTION_SK:
				handler = new Sk001QueryHandler(task);
				break;
			case QUERY_SK001_RESULT:
			case QUERY_TRADE_RESULT:
				handler = new QueryResultHandler(task);
				break;
			default:
				PayResult result = new PayResult();
				result.handleStatus = HandleStatus.HANDLE_UNKNOWN;
				return result;
		}
		return handler.handle(params);
	}
}
