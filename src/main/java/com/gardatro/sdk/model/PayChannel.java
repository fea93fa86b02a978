package com.gardatro.sdk.model;

/**
 * One pay channel of the payInit reply: its name, the channel (which names the IPayment class,
 * e.g. "zfb" for GardaTroZFB) and the child channel passed on as payChannelType.
 */
public class PayChannel {
    private String name;
    private String payChannel;
    private String payChannelType;
    private boolean available;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getPayChannelType() {
        return payChannelType;
    }

    public void setPayChannelType(String payChannelType) {
        this.payChannelType = payChannelType;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
