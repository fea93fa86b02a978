/*
 * Pairs each pay channel with the two-digit code string that getCode returns, from 11 for UPMP up
 * to 16.
 */
package com.bramelio.plugin.constant.funcode;

public enum PayChannel {
	UPMP("11"),
	ALIPAY("12"),
	WECHAT_PLUGIN_PAY("13"),
	WECHAT_WAP_PAY("14"),
	BAIDU_PAY("15"),
	QQ_PAY("16");
	private String code = null;

	private PayChannel(String code) {
		this.code = code;
	}

	public final String getCode() {
		return this.code;
	}
}
