package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.preference.AppPreferences;

/**
 * Clears the in-memory and stored history on an ok reply. Unlike the inline callback, it neither
 * resets startTime nor forwards the result.
 */
public final class StatisticClient$2 extends ResponseCallback {
    final StatisticClient client;

    public StatisticClient$2(final StatisticClient client) {
        this.client = client;
    }

    @Override
    public final void onResult(final HttpTask task) {
        if (task.data != null && ((DataObject) task.data).isOk()) {
            client.usedTimes.clear();
            AppPreferences.putString(client.historyKey, "[]");
        }
    }
}
