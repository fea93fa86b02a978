package com.bramelio.plugin.service.model;

import java.io.Serializable;

/**
 * One order, parsed from the k=v&... order text. The field names are the keys of that text.
 */
public final class PayInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String appId = null;
    public String mhtOrderId = null;
    public String orderName = null;
    public String orderType = null;
    public String currencyType = null;
    public String orderAmount = null;
    public String orderDetail = null;
    public String orderStartTime = null;
    public String notifyUrl = null;
    public String charset = null;
    public String payChannelType = null;
}
