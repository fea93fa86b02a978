package com.gardatro.sdk.model;

import com.gardatro.sdk.api.ResponseParser;

/**
 * The signed-in user, filled from the data object of the login replies (login, visitor,
 * checkLogin, userRegCap, and logout with force). Keys read:
 * token, uid, uname, mobile, isTrial (1 for a visitor account), flag (1 once a phone is bound),
 * identify ("0" not verified, "1" verified), identifyOn (true when real-name verification is due).
 */
public class GardaTroUser {
    private String token = "";
    private String uid = "";
    private String userName = "";
    private String mobile = "";
    private int isTrial;
    private int flag;
    private String identify = "";
    private boolean identifyOn;
    private String vToken = "";
    private UserLimit userLimit = new UserLimit();

    public void update(ResponseParser parser) {
        update(parser, false);
    }

    /**
     * Takes the reply's values on success; with force also on failure, so a reply without them
     * (logout) leaves the user empty.
     */
    public void update(ResponseParser parser, boolean force) {
        if (!force && !parser.getResult().isSuccess()) {
            return;
        }
        token = parser.getString("token");
        uid = parser.getString("uid");
        userName = parser.getString("uname");
        mobile = parser.getString("mobile");
        isTrial = toInt(parser.getString("isTrial"));
        flag = toInt(parser.getString("flag"));
        identify = parser.getString("identify");
        identifyOn = parser.getBoolean("identifyOn");
    }

    public void logout() {
        token = "";
        uid = "";
        userName = "";
        mobile = "";
        isTrial = 0;
        flag = 0;
        identify = "";
        identifyOn = false;
        vToken = "";
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean hasBindMobile() {
        return mobile != null && mobile.length() > 0;
    }

    public boolean isTrial() {
        return isTrial == 1;
    }

    public void setIsTrial(int isTrial) {
        this.isTrial = isTrial;
    }

    public int getFlag() {
        return flag;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public boolean isIdentifyOn() {
        return identifyOn;
    }

    /** The token of a checked SMS code (checkVisitorSms, checkPhoneSms), for bindPhone and gameForgetPwd. */
    public String getvToken() {
        return vToken;
    }

    public void setvToken(String vToken) {
        this.vToken = vToken;
    }

    public UserLimit getUserLimit() {
        return userLimit;
    }
}
