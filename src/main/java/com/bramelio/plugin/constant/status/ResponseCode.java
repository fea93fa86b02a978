/*
 * Gateway response codes; PayMethodActivity compares SUCCESS's A001 with a result query's
 * transStatus.
 */
package com.bramelio.plugin.constant.status;

public enum ResponseCode {
	SUCCESS("A001");
	private String code;

	private ResponseCode(String code) {
		this.code = code;
	}

	public final String getCode() {
		return this.code;
	}
}
