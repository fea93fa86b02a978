package com.gardatro.sdk.model;

/**
 * The orientation the game runs in; the SDK's screens follow it.
 */
public enum GardaTroScreenOrientation {
    PORTRAIT, LANDSCAPE
}
