/*
 * Holder of three public string fields, each null until assigned.
 */
package com.bramelio.plugin.service.model;

public final class OrderInfo {
    public String token = null;
    public String sign = null;
    public String extra = null;
}
