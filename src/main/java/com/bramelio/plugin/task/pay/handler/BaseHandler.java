/*
 * Base for the server request handlers. handle publishes a progress message, lets the subclass
 * send the request through requestData, then parses the query-string reply into a timeout, failure
 * or success PayResult. Each handler owns one PayResult that every build method mutates and
 * returns, so a second call on the same instance overwrites the first result. postWithRetry turns
 * a null reply or one specific failure message into null, and handle reports null as a timeout.
 */
package com.bramelio.plugin.task.pay.handler;

import android.text.TextUtils;

import com.bramelio.plugin.constant.status.ErrorCode;
import com.bramelio.plugin.constant.status.HandleStatus;
import com.bramelio.plugin.constant.status.ResponseCode;
import com.bramelio.plugin.task.PayRequestTask;
import com.bramelio.plugin.core.task.handler.api.PayHandler;
import com.bramelio.plugin.core.task.result.PayResult;
import com.bramelio.plugin.log.Logger;
import com.bramelio.plugin.support.message.DataSigner;
import com.bramelio.plugin.utils.HttpClient;
import com.bramelio.plugin.utils.StringUtils;

import java.net.URLDecoder;
import java.util.HashMap;

//服务端请求处理基类
public abstract class BaseHandler implements PayHandler {
	protected PayRequestTask payTask = null;

	/**
	 * Shared by all build methods and never reset between calls.
	 */
	private PayResult result = null;

	protected DataSigner signer = null;

	public BaseHandler(PayRequestTask payTask) {
		this.payTask = payTask;
		this.result = new PayResult();
		this.signer = DataSigner.getInstance();
	}

	protected abstract String requestData(String... params);

	/**
	 * 判断交易是否成功 true 交易失败  false 交易成功
	 * @param response 响应参数
	 */
	protected boolean isErrorResponse(HashMap response) {
		// Any code other than SUCCESS counts as an error, including a missing responseCode.
		String responseCode = (String) response.get("responseCode");
		return !ResponseCode.SUCCESS.getCode().equals(responseCode);
	}


	//分解错误代码与错误信息
	private static String[] splitCodeAndMsg(String responseCode, String s) {
		// A message without '#' gets the response code as a prefix, so code A002 with "bad card"
		// becomes [A002, bad card]. More than one '#', or no '#' with an empty code, falls back to
		// PE011 with the whole message.
		if ((!s.contains("#")) && (!TextUtils.isEmpty(responseCode)))
			s = responseCode + "#" + s;
		String[] array = s.split("#");
		if (array.length == 2)
			return array;
		return new String[] {ErrorCode.PE011.name(), s };
	}

	/**
	 * 请求超时时返回的结果
	 */
	protected final PayResult buildTimeoutResult() {
		this.result.handleStatus = HandleStatus.HANDLE_NET_TIME_OUT;
		this.result.responseCode = HandleStatus.HANDLE_NET_TIME_OUT.getCode();
		this.result.errorCode = "PE002";
		this.result.errorMessage = "网络通讯超时";
		return this.result;
	}

	protected final PayResult buildErrorResult(String code, String message) {
		this.result.handleStatus = HandleStatus.HANDLE_ERROR;
		this.result.responseCode = HandleStatus.HANDLE_ERROR.getCode();
		this.result.errorCode = code;
		this.result.errorMessage = message;
		return this.result;
	}

	/**
	 * 交易状态为失败时处理
	 * @param response 响应参数
	 */
	protected final PayResult buildFailedResult(HashMap response) {
		String responseCode = (String) response.get("responseCode");
		String[] array;
		// Both branches apply the same rule. They URL-decode responseMsg with the platform default
		// charset and split it, or use PE011 with an unknown-error text when it is absent.
		if ("A002".equals(responseCode)) {

			if (response.containsKey("responseMsg")) {
				array = splitCodeAndMsg(responseCode, URLDecoder.decode((String) response.get("responseMsg")));
			} else {
				array = new String[] { ErrorCode.PE011.name(), "未知错误" };
			}
		} else {
			if (response.containsKey("responseMsg")) {
				array = splitCodeAndMsg(responseCode, URLDecoder.decode((String) response.get("responseMsg")));
			} else {
				array = new String[] { ErrorCode.PE011.name(), "未知错误" };
			}
		}
		this.result.handleStatus = HandleStatus.HANDLE_ERROR;
		// Keeps the server's code, whereas buildErrorResult stores the handle status code instead.
		this.result.responseCode = responseCode;
		this.result.errorCode = array[0];
		this.result.errorMessage = array[1];
		this.result.responseData = response;
		return this.result;
	}

	//构建成功结果
	protected final PayResult buildSuccessResult(HashMap response) {
		String responseCode = (String) response.get("responseCode");
		this.result.handleStatus = HandleStatus.HANDLE_SUCCESS;
		this.result.responseCode = responseCode;
		this.result.responseData = response;
		return this.result;
	}

	// 发送请求，失败时等待1秒，通讯失败返回null
	protected String postWithRetry(String url, String data) {
		String resp = null;
		// The loop runs exactly once: one post, then on failure a one-second sleep before falling
		// through.
		for (int i = 0; i <= 0 ; i++) {
			Logger.debug("url = "+ url + "     data = " + data);
			resp = HttpClient.post(url, data);
			if ((resp != null) && (!resp.equals("中小开发者HTTPS服务通讯失败"))) {
				Logger.debug("接收到原报文: " + resp);
				return resp;
			}
			Logger.debug("重发消息次数:" + 1);
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so callers can still see it.
				Thread.currentThread().interrupt();
			}
		}
		// Maps the failure message to null; a null from HttpClient stays null.
		if ("中小开发者HTTPS服务通讯失败".equals(resp)) {
			return null;
		}
		return resp;
	}

	//接口处理-响应结果
	@Override
	public PayResult handle(String... params) {
		// Runs on the background thread; the message reaches the dialog through onProgressUpdate.
		this.payTask.publishMessage("订单处理中...");
		String response = requestData(params);
		if (response == null) {
			return buildTimeoutResult();
		}
		HashMap responseMap = StringUtils.parseQuery(response, true);
		if (isErrorResponse(responseMap)) {
			return buildFailedResult(responseMap);
		}
		return buildSuccessResult(responseMap);
	}
}
