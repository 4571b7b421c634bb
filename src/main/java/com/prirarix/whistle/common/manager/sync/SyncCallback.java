package com.prirarix.whistle.common.manager.sync;

/**
 * Told when a data sync with the server is over.
 */
public interface SyncCallback {
    /**
     * @param success false when there was no network, nobody was logged in or the server refused
     */
    void onSyncFinished(boolean success);
}
