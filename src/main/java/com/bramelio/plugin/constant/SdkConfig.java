package com.bramelio.plugin.constant;

/**
 * Gateway addresses. The system property "bramelio.gateway" replaces the host part (scheme, host
 * and port) when it is set; it is read each time a URL is asked for.
 */
public final class SdkConfig {
    public static final String GATEWAY_PROPERTY = "bramelio.gateway";
    private static final String GATEWAY_HOST = "https://pay.bramelio.com";

    private static String host() {
        return System.getProperty(GATEWAY_PROPERTY, GATEWAY_HOST);
    }

    public static String getGatewayUrl() {
        return host() + "/api/gateway";
    }

    public static String getSk001Url() {
        return host() + "/api/sk001";
    }
}
