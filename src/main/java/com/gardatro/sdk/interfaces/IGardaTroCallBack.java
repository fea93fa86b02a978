package com.gardatro.sdk.interfaces;

/**
 * How the SDK reports to the game: a GardaTroGameSDKStatusCode and its data (a message, or the
 * GardaTroUser on login).
 */
public interface IGardaTroCallBack {
    void callBack(int code, Object data);
}
