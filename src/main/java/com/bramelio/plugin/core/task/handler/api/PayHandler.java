/*
 * The step PayTaskExecutor runs after choosing a handler by FunCode; it returns the request's
 * PayResult.
 */
package com.bramelio.plugin.core.task.handler.api;

import com.bramelio.plugin.core.task.result.PayResult;

public interface PayHandler {
	PayResult handle(String... params);
}
