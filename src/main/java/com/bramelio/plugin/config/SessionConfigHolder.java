/*
 * Holds the single SessionConfig, created when this class first loads.
 */
package com.bramelio.plugin.config;

final class SessionConfigHolder {
    static SessionConfig instance = new SessionConfig();
}
