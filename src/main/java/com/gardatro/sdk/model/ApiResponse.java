package com.gardatro.sdk.model;

/**
 * A Response as handed to SdkCallbacks.ResponseCallback.onResponse.
 */
public class ApiResponse {
    private String body;

    public ApiResponse(Response response) {
        this.body = response.getData();
    }

    public String getBody() {
        return body;
    }
}
