/*
 * A contract for push setup: init receives the application it configures.
 */
package com.prirarix.whistle.app;

import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * Push setup, run once when the app starts in its main process.
 */
public interface PushConfig {
    void init(WhistleApplication application);
}
