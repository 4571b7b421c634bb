/*
 * Wraps a call to the application's resetFlags() in a Runnable, so the reset happens whenever, and
 * on whichever thread, the runnable is run.
 */
package com.prirarix.whistle.app;

import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * Restores the application's status flags when the two-minute timer runs out.
 */
public final class StatusRestoreRunnable implements Runnable {
    private final WhistleApplication application;

    public StatusRestoreRunnable(WhistleApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        application.resetFlags();
    }
}
