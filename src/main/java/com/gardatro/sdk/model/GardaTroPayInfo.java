/*
 * Holds one order a game asks to pay for; the IPayment channels receive it, and being Serializable
 * it can be put in an Intent or Bundle extra.
 */
package com.gardatro.sdk.model;

import java.io.Serializable;

/**
 * A game's order. money is in fen (hundredths of a yuan).
 */
public class GardaTroPayInfo implements Serializable {
    /**
     * Deserializing fails with InvalidClassException when the stored stream's id differs from this
     * one.
     */
    private static final long serialVersionUID = 1L;

    private String orderId;
    /**
     * In fen, so 6 yuan is 600; an int holds at most 2147483647 fen.
     */
    private int money;
    /**
     * Starts at 1, so an order whose count is never set is for one item.
     */
    private int count = 1;
    private String goodsId;
    private String goodsName;
    private String callbackInfo;
    private String callbackUrl;
    private String returnUrl;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    /** Passed through to the game's server as the order's ext. */
    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    /** The game server's notify URL; required. */
    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }
}
