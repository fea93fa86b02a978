/*
 * Queries the gateway for a trade's outcome, retrying through recursive calls to its own handle.
 * It makes up to two extra attempts when the post yields nothing, and up to two re-queries while
 * transStatus is A003 or A004. Both kinds of retry share retryCount on the instance, so a handler
 * should serve a single query. A002 replies become HANDLE_ERROR results. Every other reply becomes
 * a success result carrying the parsed map, even if the status is still pending after the retries.
 */
package com.bramelio.plugin.task.pay.handler;

import com.bramelio.plugin.constant.SdkConfig;
import com.bramelio.plugin.constant.status.HandleStatus;
import com.bramelio.plugin.task.PayRequestTask;
import com.bramelio.plugin.core.task.handler.api.PayHandler;
import com.bramelio.plugin.core.task.result.PayResult;
import com.bramelio.plugin.log.Logger;
import com.bramelio.plugin.support.message.DataSigner;
import com.bramelio.plugin.utils.HttpClient;
import com.bramelio.plugin.utils.StringUtils;

import java.util.HashMap;

public final class QueryResultHandler implements PayHandler {
	private int retryCount;
	private PayRequestTask payTask = null;

	private PayResult result = null;

	private DataSigner signer = null;

	public QueryResultHandler(PayRequestTask task) {
		this.payTask = task;
		this.result = new PayResult();
		this.signer = DataSigner.getInstance();
	}

	//构建成功结果
	private PayResult buildSuccessResult(HashMap response) {
		String responseCode = (String) response.get("responseCode");
		this.result.handleStatus = HandleStatus.HANDLE_SUCCESS;
		this.result.responseCode = responseCode;
		this.result.responseData = response;
		return this.result;
	}

	// 发送请求，失败时等待1秒
	private static String postWithRetry(String url, String data) {
		String resp = null;
		for (int i = 0; i <= 0 ; i++) {
			resp = HttpClient.post(url, data);
			if ((resp != null) && (!resp.equals("中小开发者HTTPS服务通讯失败"))) {
				Logger.debug("接收到原报文: " + resp);
				return resp;
			}
			Logger.debug("重发消息次数:" + 1);
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if ("中小开发者HTTPS服务通讯失败".equals(resp)) {
			return null;
		}
		return resp;
	}

	// 无响应或交易处理中时最多重新查询2次
	@Override
	public final PayResult handle(String... params) {
		this.payTask.publishMessage("查询交易结果...");
		String postData = params[0];
		String response = postWithRetry(SdkConfig.getGatewayUrl(), postData);
		if (response == null) {
			// Network retries wait 100 ms, then 200 ms, so there are three posts in total before
			// PE002. The recursive call's return value is dropped, but it writes into the same
			// result object that the final line returns.
			if (this.retryCount < 2) {
				this.retryCount += 1;
				sleepBeforeRetry(this.retryCount * 100);
				handle(new String[] { postData });
			} else {
				this.result.handleStatus = HandleStatus.HANDLE_NET_TIME_OUT;
				this.result.responseCode = HandleStatus.HANDLE_NET_TIME_OUT.getCode();
				this.result.errorCode = "PE002";
				this.result.errorMessage = "网络通讯超时";
			}
		} else {
			HashMap responseMap = StringUtils.parseQuery(response, true);
			String responseCode = (String) responseMap.get("responseCode");
			if ("A002".equals(responseCode)) {
				String[] array;
				// The repeated A002 test always holds here, so only the presence of responseMsg
				// decides. "E01#declined" gives code E01 and text declined; a message without '#'
				// gives [A002, message]. Unlike BaseHandler, there is no URL decoding, and with
				// several '#' only the first two pieces are used.
				if (responseCode.equals("A002") && responseMap.containsKey("responseMsg")) {
					array = ((String) responseMap.get("responseMsg")).split("#");
					if (array.length < 2) {
						array = new String[] { responseCode, array[0] };
					}
				} else {
					array = new String[] { "A002", "未知错误" };
				}
				this.result.handleStatus = HandleStatus.HANDLE_ERROR;
				this.result.responseCode = responseCode;
				this.result.errorCode = array[0];
				this.result.errorMessage = array[1];
				this.result.responseData = responseMap;
			} else {
				// The result holds a shallow copy of the parsed map.
				HashMap resultMap = new HashMap();
				resultMap.putAll(responseMap);
				String responseStatus = (String) responseMap.get("transStatus");
				// A pending status triggers a re-query after 200 ms. Because the count is shared,
				// one earlier network retry leaves only one status re-query.
				if (("A003".equals(responseStatus)) || ("A004".equals(responseStatus))) {
					if (this.retryCount >= 2) {
						return buildSuccessResult(resultMap);
					} else {
						sleepBeforeRetry(200);
						this.retryCount += 1;
						return handle(new String[] { postData });
					}
				} else {
					return buildSuccessResult(resultMap);
				}
			}
		}
		return this.result;
	}

	//延迟指定时间
	private static void sleepBeforeRetry(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e){
			Logger.info("延迟时间方法异常");
			Thread.currentThread().interrupt();
		}
	}
}
