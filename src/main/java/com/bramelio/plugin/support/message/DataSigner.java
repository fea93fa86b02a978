package com.bramelio.plugin.support.message;

import com.bramelio.plugin.config.SessionConfig;
import com.bramelio.plugin.constant.funcode.FunCode;
import com.bramelio.plugin.device.info.DeviceInfo;
import com.bramelio.plugin.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Builds the texts sent to the gateway and reads its signed replies.
 */
public final class DataSigner {
	private static final DataSigner INSTANCE = new DataSigner();

	public static DataSigner getInstance() {
		return INSTANCE;
	}

	/**
	 * The session sign: MD5 (hex) of the order id, the channel code and every device field.
	 */
	public static String sign(String mhtOrderId, String payChannelType, DeviceInfo deviceInfo) {
		return md5(mhtOrderId + "|" + payChannelType + "|" + deviceInfo);
	}

	/**
	 * Wraps an SK message: "sessionId=..&data=..&digest=.." with both values URL-encoded and digest
	 * the MD5 (hex) of data followed by the session id.
	 */
	public static String sign(String data) {
		String sessionId = SessionConfig.getInstance().getSessionId();
		return "sessionId=" + encode(sessionId) + "&data=" + encode(data) + "&digest=" + md5(data + sessionId);
	}

	public static String buildQuery(String mhtOrderNo, String nowPayOrderNo) {
		return "funcode=" + FunCode.QUERY_SK001_RESULT.getCode() + "&mhtOrderNo=" + encode(mhtOrderNo)
				+ "&nowPayOrderNo=" + encode(nowPayOrderNo);
	}

	public String buildVoucherGet(String deviceType, String mhtOrderNo, String mhtOrderName, String payChannelType) {
		return "funcode=" + FunCode.VOUCHER_GET.getCode() + "&deviceType=" + encode(deviceType) + "&mhtOrderNo="
				+ encode(mhtOrderNo) + "&mhtOrderName=" + encode(mhtOrderName) + "&payChannelType="
				+ encode(payChannelType);
	}

	/**
	 * A signed reply "k=v&...&signature=..", values URL-encoded, as a map of decoded values.
	 */
	public static HashMap parse(String response) {
		return StringUtils.parseQuery(response, true);
	}

	/**
	 * The text the gateway signed: every pair but "signature", sorted by key, as "k=v" joined by
	 * '&', values decoded.
	 */
	public static String toSignString(HashMap response) {
		TreeMap sorted = new TreeMap(response);
		sorted.remove("signature");
		StringBuilder sb = new StringBuilder();
		Iterator iterator = sorted.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(key).append('=').append(sorted.get(key));
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
