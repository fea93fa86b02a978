/*
 * Error codes, each carrying two texts. Callers send the constant's name as the code, for example
 * PE011, as ErrorReporter, PayNowSdk and PayMethodActivity do through name(), while getMessage
 * gives the text for the payer.
 */
package com.bramelio.plugin.constant.status;

/**
 * message is shown to the payer, desc goes into error reports.
 */
public enum ErrorCode {
	PE002("网络通讯超时", "网络通讯超时"),
	PE004("交易失败", "支付渠道返回交易失败"),
	PE007("客户端未安装", "所选支付渠道的客户端未安装"),
	PE010("交易结果未知", "支付渠道返回未知的交易状态"),
	PE011("交易处理异常", "报文验签失败或处理异常"),
	PE012("未添加该支付渠道子包", "未添加该支付渠道子包"),
	PE013("缺少支付渠道", "未添加视图控件子包且支付渠道标识为空");
	private String message;
	private String desc;

	private ErrorCode(String message, String desc) {
		this.message = message;
		this.desc = desc;
	}

	public final String getMessage() {
		return this.message;
	}

	public final String getDesc() {
		return this.desc;
	}
}
