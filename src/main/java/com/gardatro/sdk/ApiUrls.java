/*
 * Builds the fixed endpoint URLs the SDK calls from three base hosts. Each host can be overridden
 * through a JVM system property and otherwise falls back to a built-in default. Every URL is
 * concatenated once, when the class initializes, so changing a property later does not change the
 * strings. The fields are public and non-final, so they can still be reassigned.
 */
package com.gardatro.sdk;

public class ApiUrls {
    public static String payHost = System.getProperty("gardatro.payHost", "https://api.pay.vendor.example");
    public static String initUrl = System.getProperty("gardatro.initHost", "https://u.i.vendor.example") + "/sdkapi/init";

    /**
     * Must stay above the account URLs that use it, because static fields initialize in
     * declaration order.
     */
    private static String serviceHost = System.getProperty("gardatro.serviceHost", "https://svc.i.vendor.example");

    /**
     * Account endpoints are serviceHost plus a path, so overriding the serviceHost property moves
     * all of them together.
     */
    public static String loginUrl = serviceHost + "/Ucapi/login";
    public static String logoutUrl = serviceHost + "/Ucapi/logout";
    public static String userLimitUrl= serviceHost + "/Ucapi/getUserLimit";
    public static String checkLoginUrl = serviceHost + "/Ucapi/checkLogin";
    public static String visitorUrl = serviceHost + "/Ucapi/visitor";
    public static String userRegCapUrl = serviceHost + "/Ucapi/userRegCap";
    public static String capUrl = serviceHost + "/Ucapi/cap";
    public static String setIdentifyCardUrl = serviceHost + "/Ucapi/setIdentifyCard";
    public static String checkPhoneSmsUrl = serviceHost + "/Ucapi/checkPhoneSms";
    public static String checkVisitorSmsUrl = serviceHost + "/Ucapi/checkVisitorSms";
    public static String sendBindSmsUrl = serviceHost + "/Ucapi/sendBindSms";
    public static String sendUnbindSmsUrl = serviceHost + "/Ucapi/sendUnbindSms";
    public static String sendRestPwdSmsUrl = serviceHost + "/Ucapi/sendRestPwdSms";
    public static String gameForgetPwdUrl = serviceHost + "/Ucapi/gameForgetPwd";
    public static String bindPhoneUrl = serviceHost + "/Ucapi/bindPhone";
    public static String unbindPhoneUrl = serviceHost + "/Ucapi/unbindPhone";
    public static String updatePwdByOldUrl = serviceHost + "/Ucapi/updatePwdByOld";
    public static String checkFdUrl = serviceHost + "/ua/ckfd";

    /**
     * Payment URLs are built from payHost once. Reassigning payHost afterward does not rebuild
     * them.
     */
    public static String getAccountUrl  = payHost + "/Pay/getAccount";
    public static String createOrderUrl = payHost + "/Pay/createOrder";
    public static String payInitUrl = payHost + "/Pay/payInit";
    public static String createQrUrl = payHost + "/Pay/createQr";
    public static String qOrderUrl = payHost + "/Pay/qOrder";
}
