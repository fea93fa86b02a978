package com.bramelio.plugin.constant;

import com.bramelio.plugin.constant.status.ErrorCode;
import com.bramelio.plugin.service.DefaultRequest;

/**
 * Sends an unexpected exception to the gateway as a PE011 report.
 */
public final class ErrorReporter {

    public static void report(Throwable t) {
        DefaultRequest.getInstance().reportError(ErrorCode.PE011.name(), t.toString());
    }
}
