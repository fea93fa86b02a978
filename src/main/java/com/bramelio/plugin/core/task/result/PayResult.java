package com.bramelio.plugin.core.task.result;

import com.bramelio.plugin.constant.funcode.FunCode;
import com.bramelio.plugin.constant.funcode.RequestType;
import com.bramelio.plugin.constant.status.HandleStatus;

import java.util.HashMap;

/**
 * The outcome of one request. Handlers leave funCode at UNKNOWN_FUNCODE; PayRequestTask then
 * fills in the FunCode and RequestType it was sent with.
 */
public final class PayResult {
	public FunCode funCode = FunCode.UNKNOWN_FUNCODE;
	public RequestType requestType = null;
	public HandleStatus handleStatus = null;
	public String responseCode = null;
	public String errorCode = null;
	public String errorMessage = null;
	public HashMap responseData = null;
}
