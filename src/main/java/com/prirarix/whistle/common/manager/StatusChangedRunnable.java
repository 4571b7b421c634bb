/*
 * Captures one status change of a native app when created, and passes it to
 * NativeAppManager.notifyStatusChanged when run.
 */
package com.prirarix.whistle.common.manager;

/**
 * Hands a native app's status change to the listeners, on the main thread.
 */
final class StatusChangedRunnable implements Runnable {
    private final NativeAppManager manager;
    private final String appId;
    private final NativeAppManager.NativeAppStatus oldStatus;
    private final NativeAppManager.NativeAppStatus newStatus;
    private final Object extra;

    StatusChangedRunnable(NativeAppManager manager, String appId, NativeAppManager.NativeAppStatus oldStatus,
            NativeAppManager.NativeAppStatus newStatus, Object extra) {
        this.manager = manager;
        this.appId = appId;
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
        this.extra = extra;
    }

    @Override
    public void run() {
        // The old and new status are fixed at construction. Listeners get the change as it was,
        // even if the app's status moves on before this runs.
        manager.notifyStatusChanged(appId, oldStatus, newStatus);
    }
}
