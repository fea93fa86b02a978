/*
 * Holds the settings a game fills in through the setters before init; it checks nothing itself, so
 * a missing game id or sign key simply stays null here. Orientation starts as PORTRAIT and every
 * flag as false until set.
 */
package com.gardatro.sdk.model;

/**
 * What a game hands to GardaTroGameSDK.init. Game id and sign key are required.
 */
public class GardaTroGameSetting {
    private String gameId;
    private String signKey;
    private String partner;
    private boolean debug;
    /**
     * Has a default so a game that never calls setOrientation still gives a value;
     * setOrientation(null) replaces it with null.
     */
    private GardaTroScreenOrientation orientation = GardaTroScreenOrientation.PORTRAIT;
    /**
     * The three ad ids start as null here, unlike the "" defaults of the matching SdkConfig
     * fields.
     */
    private String advertiseId;
    private String adChannelId;
    private String adChannelChildId;
    /**
     * false unless the game sets it; the shown code only stores and returns it.
     */
    private boolean supportLogout;
    private boolean fastLogin;
    private boolean djGame;
    private boolean hide;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public GardaTroScreenOrientation getOrientation() {
        return orientation;
    }

    /**
     * Takes any value, null included, with no check.
     */
    public void setOrientation(GardaTroScreenOrientation orientation) {
        this.orientation = orientation;
    }

    public String getAdvertiseId() {
        return advertiseId;
    }

    public void setAdvertiseId(String advertiseId) {
        this.advertiseId = advertiseId;
    }

    public String getAdChannelId() {
        return adChannelId;
    }

    public void setAdChannelId(String adChannelId) {
        this.adChannelId = adChannelId;
    }

    public String getAdChannelChildId() {
        return adChannelChildId;
    }

    public void setAdChannelChildId(String adChannelChildId) {
        this.adChannelChildId = adChannelChildId;
    }

    public boolean isSupportLogout() {
        return supportLogout;
    }

    public void setSupportLogout(boolean supportLogout) {
        this.supportLogout = supportLogout;
    }

    /** Visitor login first when nothing is saved. */
    public boolean isFastLogin() {
        return fastLogin;
    }

    public void setFastLogin(boolean fastLogin) {
        this.fastLogin = fastLogin;
    }

    /** Login goes straight to visitor login, with no dialogs or heartbeat after it. */
    public boolean isDjGame() {
        return djGame;
    }

    public void setDjGame(boolean djGame) {
        this.djGame = djGame;
    }

    /** Hides the SDK's branding and agreement link. */
    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
