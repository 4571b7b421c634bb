/*
 * Callback that empties the StatisticClient's used-time history once the server accepts it.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.preference.AppPreferences;

/**
 * Clears the in-memory and stored history on an ok reply. Unlike the inline callback, it neither
 * resets startTime nor forwards the result.
 */
public final class ClearUsedTimeCallback extends ResponseCallback {
    final StatisticClient client;

    public ClearUsedTimeCallback(final StatisticClient client) {
        this.client = client;
    }

    @Override
    public final void onResult(final HttpTask task) {
        // Checks for a null reply first, so a failed request leaves both the list and the stored
        // history untouched.
        if (task.data != null && ((DataObject) task.data).isOk()) {
            client.usedTimes.clear();
            // Stores an empty JSON array, so the stored history matches the cleared in-memory
            // list.
            AppPreferences.putString(client.historyKey, "[]");
        }
    }
}
