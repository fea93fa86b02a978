package com.gardatro.sdk.model;

import java.io.Serializable;

/**
 * The outcome of a server call: the reply's errno and errmsg, or a local code (-990000, -990001).
 * Code 1000 is success.
 */
public class ApiResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private String message = "";
    private String data;

    public static ApiResult create(int code, String message, String data) {
        ApiResult result = new ApiResult();
        result.code = code;
        result.message = message;
        result.data = data;
        return result;
    }

    public boolean isSuccess() {
        return code == 1000;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCodeAndMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
