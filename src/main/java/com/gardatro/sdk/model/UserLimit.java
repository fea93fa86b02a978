package com.gardatro.sdk.model;

import com.gardatro.sdk.util.JsonUtils;

import org.json.JSONObject;

/**
 * The account name and password rules: a hint and a length range each. LoginManager loads them from
 * the cache; setUsername and setPassword take the server's rule texts (getUserLimit's "username"
 * and "password"), each a JSON object {"tip":"...","min":6,"max":20}. A missing part keeps the value
 * in force, and an empty or non-JSON text changes nothing.
 */
public class UserLimit {
    private String unameTip;
    private String pwdTip;
    private int unameLenMin;
    private int unameLenMax;
    private int pwdLenMin;
    private int pwdLenMax;

    public void setUsername(String rule) {
        JSONObject json = JsonUtils.parseObject(rule);
        if (json == null) {
            return;
        }
        unameTip = JsonUtils.getString(json, "tip", unameTip);
        unameLenMin = JsonUtils.getInt(json, "min", unameLenMin);
        unameLenMax = JsonUtils.getInt(json, "max", unameLenMax);
    }

    public void setPassword(String rule) {
        JSONObject json = JsonUtils.parseObject(rule);
        if (json == null) {
            return;
        }
        pwdTip = JsonUtils.getString(json, "tip", pwdTip);
        pwdLenMin = JsonUtils.getInt(json, "min", pwdLenMin);
        pwdLenMax = JsonUtils.getInt(json, "max", pwdLenMax);
    }

    public String getUnameTip() {
        return unameTip;
    }

    public void setUnameTip(String unameTip) {
        this.unameTip = unameTip;
    }

    public String getPwdTip() {
        return pwdTip;
    }

    public void setPwdTip(String pwdTip) {
        this.pwdTip = pwdTip;
    }

    public int getUnameLenMin() {
        return unameLenMin;
    }

    public void setUnameLenMin(int unameLenMin) {
        this.unameLenMin = unameLenMin;
    }

    public int getUnameLenMax() {
        return unameLenMax;
    }

    public void setUnameLenMax(int unameLenMax) {
        this.unameLenMax = unameLenMax;
    }

    public int getPwdLenMin() {
        return pwdLenMin;
    }

    public void setPwdLenMin(int pwdLenMin) {
        this.pwdLenMin = pwdLenMin;
    }

    public int getPwdLenMax() {
        return pwdLenMax;
    }

    public void setPwdLenMax(int pwdLenMax) {
        this.pwdLenMax = pwdLenMax;
    }
}
