/*
 * Status codes 00 to 03 that the handlers store in a PayResult. On timeout and error the same code
 * is also copied into responseCode.
 */
package com.bramelio.plugin.constant.status;

public enum HandleStatus {
	/**
	 * 交易成功
	 */
	HANDLE_SUCCESS("00"),
	/**
	 * 网络通讯超时
	 */
	HANDLE_NET_TIME_OUT("01"),
	/**
	 * 交易失败
	 */
	HANDLE_ERROR("02"),
	/**
	 * 未知
	 */
	HANDLE_UNKNOWN("03");
	private String code;

	private HandleStatus(String code) {
		this.code = code;
	}

	public final String getCode() {
		return this.code;
	}

}
