package com.bramelio.plugin.utils;

import com.bramelio.plugin.service.model.PayInfo;

import java.util.HashMap;

/**
 * Reads the order text "appId=..&mhtOrderId=..&..." (values URL-encoded as UTF-8) into a PayInfo.
 * Keys that PayInfo has no field for are ignored; missing keys leave their field null.
 */
public final class PayInfoParser {

    public static PayInfo parse(String orderText) {
        if (StringUtils.isEmpty(orderText)) {
            return null;
        }
        HashMap params = StringUtils.parseQuery(orderText, true);
        PayInfo payInfo = new PayInfo();
        payInfo.appId = (String) params.get("appId");
        payInfo.mhtOrderId = (String) params.get("mhtOrderId");
        payInfo.orderName = (String) params.get("orderName");
        payInfo.orderType = (String) params.get("orderType");
        payInfo.currencyType = (String) params.get("currencyType");
        payInfo.orderAmount = (String) params.get("orderAmount");
        payInfo.orderDetail = (String) params.get("orderDetail");
        payInfo.orderStartTime = (String) params.get("orderStartTime");
        payInfo.notifyUrl = (String) params.get("notifyUrl");
        payInfo.charset = (String) params.get("charset");
        payInfo.payChannelType = (String) params.get("payChannelType");
        return payInfo;
    }
}
