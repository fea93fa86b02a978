/*
 * Gives each request function constant the string code it carries. PayRequestTask checks for
 * UNKNOWN_FUNCODE to decide whether to fill in a result's function.
 */
package com.bramelio.plugin.constant.funcode;

public enum FunCode {
	UNKNOWN_FUNCODE("UNKNOWN"),
	ORDER_INIT("B001"),
	VOUCHER_GET("B002"),
	/**
	 * Shares B002 with VOUCHER_GET.
	 */
	PREPAY_TRANS("B002"),
	ALIPAYISV_SK("SK001"),
	EXCEPTION_SK("SK002"),
	QUERY_SK001_RESULT("SK003"),
	QUERY_TRADE_RESULT("MQ001");
	private String code = null;

	private FunCode(String code) {
		this.code = code;
	}

	public final String getCode() {
		return this.code;
	}
}
