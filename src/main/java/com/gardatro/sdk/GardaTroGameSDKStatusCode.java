/*
 * Defines the integer codes passed to IGardaTroCallBack. Init, login, logout and pay each have a
 * positive success code and a negative error code of the same magnitude.
 */
package com.gardatro.sdk;

public class GardaTroGameSDKStatusCode {
    public static final int CODE_ERR = 0;
    public static final int CODE_INIT_ERR = -1;
    public static final int CODE_INIT_SUCC = 1;
    public static final int CODE_LOGIN_ERR = -2;
    public static final int CODE_LOGIN_SUCC = 2;
    public static final int CODE_LOGOUT_ERR = -3;
    public static final int CODE_LOGOUT_SUCC = 3;
    public static final int CODE_PAY_ERR = -4;
    public static final int CODE_PAY_SUCC = 4;
    public static final int CODE_PAY_SCAN = 5;
}
