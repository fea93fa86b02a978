/*
 * Holds the single RequestManager, created when this class first loads.
 */
package com.bramelio.plugin.cache;

final class RequestManagerHolder {
    static RequestManager instance = new RequestManager();
}
