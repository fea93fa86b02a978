/*
 * Pairs four call outcomes (success, fail, cancel, unknown) with codes 00 to 03 and a message.
 * getCode is the only accessor.
 */
package com.bramelio.plugin.constant.status;

public enum CallMhtStatus {
	CALL_MHT_SUCCESS("交易成功", "00"), CALL_MHT_FAIL("交易失败", "01"), CALL_MHT_CANCEL("交易取消", "02"), CALL_MHT_UNKNOWN("交易未知", "03");
	private String code = null;
	private String message = null;

	/**
	 * Arguments come message first, code second.
	 */
	private CallMhtStatus(String message, String code) {
		this.code = code;
		this.message = message;
	}

	public final String getCode() {
		return this.code;
	}
}
