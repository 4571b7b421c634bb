/*
 * Built from a Builder whose public handler field must be set before init runs. init reads the
 * push SDK's current client id for the application and hands the application and that id to the
 * handler.
 */
package com.prirarix.whistle.app;

import com.igexin.sdk.PushManager;
import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * Hands the push SDK's client id to the handler at start.
 */
public final class PushConfigImpl implements PushConfig {
    private final PushHandler handler;

    public PushConfigImpl(Builder builder) {
        this.handler = builder.handler;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void init(WhistleApplication application) {
        handler.onClientId(application, PushManager.getInstance().getClientid(application));
    }

    public static final class Builder {
        public PushHandler handler;
    }
}
