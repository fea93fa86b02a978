package com.gardatro.sdk.model;

/**
 * The body of one HttpRequest; "" when the request failed.
 */
public class Response {
    private String data;

    public Response(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
