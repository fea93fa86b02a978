/*
 * Holds one DefaultRequest, created when this class first loads.
 */
package com.bramelio.plugin.service;

final class ServiceHolder {
    static DefaultRequest instance = new DefaultRequest();
}
