/*
 * Wraps one JSON response body. parse fills an ApiResult from errno and errmsg and, only when
 * errno is 1000, keeps the data object. The getters then read fields from that object, or from a
 * given one, and return a fallback when no object is available.
 */
package com.gardatro.sdk.api;

import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {
    private ApiResult result = new ApiResult();
    private JSONObject data;

    public ApiResult getResult() {
        return result;
    }

    /**
     * A body that does not parse sets code -990001 and no message. On errno 1000 the message is
     * ""; otherwise errmsg is used and data stays null, so every getter returns its default.
     */
    public ResponseParser parse(String responseBody) {
        JSONObject jsonObject = JsonUtils.parseObject(responseBody);
        if (jsonObject == null) {
            result.setCode(-990001);
            return this;
        }
        int errno = JsonUtils.getInt(jsonObject, "errno");
        String errorMessage = "";
        if (errno == 1000) {
            data = JsonUtils.getJSONObject(jsonObject, "data");
        } else {
            errorMessage = JsonUtils.getString(jsonObject, "errmsg");
        }
        result.setCodeAndMessage(errno, errorMessage);
        return this;
    }

    public String getString(String key) {
        return getStringFrom(key, null, "");
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return getStringFrom(key, null, defaultValue);
    }

    /**
     * A null jsonObj means this.data. When both are null, or the key yields null, defaultValue is
     * returned; getString uses "" for this.
     */
    public String getStringFrom(String key, JSONObject jsonObj, String defaultValue) {
        if (jsonObj == null) {
            jsonObj = this.data;
        }
        if (jsonObj == null) {
            return defaultValue;
        }
        String result = JsonUtils.getString(jsonObj, key, null);
        return result != null ? result : defaultValue;
    }

    public boolean getBoolean(String key) {
        return getBooleanFrom(key, null, false);
    }

    public boolean getBooleanFrom(String key, JSONObject jsonObj, boolean defaultValue) {
        if (jsonObj == null) {
            jsonObj = this.data;
        }
        if (jsonObj == null) {
            return defaultValue;
        }
        return JsonUtils.getBoolean(jsonObj, key, defaultValue);
    }
    /**
     * Unlike the other getters, passes data straight to JsonUtils even when it is null.
     */
    public JSONArray getJsonArray(String key){
        return JsonUtils.getJSONArray(data,key);
    }
}
