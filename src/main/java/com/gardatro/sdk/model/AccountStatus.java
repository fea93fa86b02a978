package com.gardatro.sdk.model;

import java.util.List;

/**
 * The runtime config from the decrypted init reply: {"fp":{"fl","fr","cc","tc","msg","plist"},
 * "ucc":{"uif","capOn"}}. fp bars login (fl) or registration (fr), for all or, with cc, only for
 * the partners in plist; tc turns the login heartbeat on. ucc holds uif (real-name verification
 * cannot be skipped) and capOn (registration asks for a captcha).
 */
public class AccountStatus {
    private boolean fl;
    private boolean fr;
    private boolean cc;
    private boolean tc;
    private String msg;
    private List<String> plist;
    private boolean uif;
    private boolean capOn;

    // cc: the login bar holds only where the condition is met
    public boolean isConditional() {
        return cc;
    }

    // plist: this game's partner (SdkConfig.platform) is one of the listed partners
    public boolean isConditionMet() {
        return plist != null && plist.contains(SdkConfig.platform);
    }

    // fl: login is barred
    public boolean isLoginBlocked() {
        return fl;
    }

    // msg: the text shown when login is barred
    public String getBlockMessage() {
        return msg;
    }

    // cc: the registration bar holds only where the condition is met
    public boolean hasRegisterCondition() {
        return cc;
    }

    // plist: this game's partner (SdkConfig.platform) is one of the listed partners
    public boolean isRegisterConditionMet() {
        return plist != null && plist.contains(SdkConfig.platform);
    }

    // fr: registration is barred
    public boolean isRegisterLimited() {
        return fr;
    }

    // msg: the text shown when registration is barred
    public String getRegisterLimitMessage() {
        return msg;
    }

    // capOn: registration asks for an image captcha
    public boolean isCaptchaEnabled() {
        return capOn;
    }

    // uif: the real-name dialog has no back button, only exit
    public boolean isForceVerify() {
        return uif;
    }

    // tc: the post-login heartbeat (ckfd) runs
    public boolean isHeartbeatOn() {
        return tc;
    }

    public void setFl(boolean fl) {
        this.fl = fl;
    }

    public void setFr(boolean fr) {
        this.fr = fr;
    }

    public void setCc(boolean cc) {
        this.cc = cc;
    }

    public void setTc(boolean tc) {
        this.tc = tc;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPlist(List<String> plist) {
        this.plist = plist;
    }

    public void setUif(boolean uif) {
        this.uif = uif;
    }

    public void setCapOn(boolean capOn) {
        this.capOn = capOn;
    }
}
