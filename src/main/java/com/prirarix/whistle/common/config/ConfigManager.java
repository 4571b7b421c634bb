/*
 * Tells whether the application singleton already holds a cloud config.
 */
package com.prirarix.whistle.common.config;

import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * Checks on the school's cloud config.
 */
public final class ConfigManager {

    /**
     * Whether the school's cloud config has been loaded.
     */
    public static boolean check() {
        // A null cloudConfig counts as not loaded.
        return WhistleApplication.getInstance().cloudConfig != null;
    }
}
