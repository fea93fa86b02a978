/*
 * Handles the SK001 call on its own path. It signs the request, RSA-encrypts it with the public
 * key, posts it to the SK001 URL, and accepts the reply only after verifying its signature against
 * the same key. Any throwable is printed, passed to ErrorReporter and turned into a timeout
 * result.
 */
package com.bramelio.plugin.task.pay.handler;

import com.bramelio.plugin.constant.ErrorReporter;
import com.bramelio.plugin.constant.RsaKeys;
import com.bramelio.plugin.constant.SdkConfig;
import com.bramelio.plugin.constant.status.ErrorCode;
import com.bramelio.plugin.constant.status.ResponseCode;
import com.bramelio.plugin.security.rsa.RsaEncryptor;
import com.bramelio.plugin.security.rsa.RsaVerifier;
import com.bramelio.plugin.task.PayRequestTask;
import com.bramelio.plugin.core.task.result.PayResult;
import com.bramelio.plugin.log.Logger;
import com.bramelio.plugin.support.message.DataSigner;
import com.bramelio.plugin.utils.StringUtils;

import java.util.HashMap;

public final class Sk001QueryHandler extends BaseHandler {

	public Sk001QueryHandler(PayRequestTask task) {
		super(task);
	}

	@Override
	public final PayResult handle(String... params) {
		try {
			String postData = params[0];
			Logger.debug("调用了SK001接口");
			postData = DataSigner.sign(postData);
			// getBytes uses the platform default charset.
			String data = RsaEncryptor.encrypt(RsaKeys.getPublicKey(), postData.getBytes());
			Logger.debug("请求的原始报文 = " + data);
			String response = this.postWithRetry(SdkConfig.getSk001Url(), data);
			// isEmpty treats an empty body the same as the null failure signal.
			if (StringUtils.isEmpty(response)) {
				return buildTimeoutResult();
			} else {
				HashMap responseMap = DataSigner.parse(response);
				String signString = DataSigner.toSignString(responseMap);
				Logger.debug("验签的报文 = " + signString);
				String responseSign = (String) responseMap.get("signature");
				// The signature is checked over a string rebuilt from the parsed map. On failure
				// PE011 is returned before responseCode is read.
				boolean verifyResult = RsaVerifier.verify(signString, responseSign, RsaKeys.getPublicKey());
				if (!verifyResult) {
					return buildErrorResult(ErrorCode.PE011.name(), ErrorCode.PE011.getMessage());
				}
				Logger.debug("收到的报文 = " + response);
				String responseCode = (String) responseMap.get("responseCode");
				// Success is decided with StringUtils.contains, rather than the exact equality
				// that BaseHandler.isErrorResponse uses.
				if (!StringUtils.contains(ResponseCode.SUCCESS.getCode(), responseCode)) {
					return buildFailedResult(responseMap);
				}
				return buildSuccessResult(responseMap);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			ErrorReporter.report(t);
		}
		return buildTimeoutResult();
	}

	/**
	 * Satisfies BaseHandler's abstract method; the handle above does not call it.
	 */
	@Override
	protected final String requestData(String... params) {
		return null;
	}
}
