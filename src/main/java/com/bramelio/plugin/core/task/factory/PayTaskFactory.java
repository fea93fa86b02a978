/*
 * Wraps a pay task in a new PayTaskExecutor; whatever request type is passed, the same kind of
 * executor comes back.
 */
package com.bramelio.plugin.core.task.factory;

import com.bramelio.plugin.constant.funcode.RequestType;
import com.bramelio.plugin.core.task.factory.executor.PayTaskExecutor;
import com.bramelio.plugin.task.PayRequestTask;

public final class PayTaskFactory {

	public static PayTaskExecutor create(PayRequestTask task, RequestType requestType) {
		return new PayTaskExecutor(task);
	}
}
