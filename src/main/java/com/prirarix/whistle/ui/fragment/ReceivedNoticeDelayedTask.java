/*
 * Runnable that reloads the received list with loadFromStart set, then the subscription entry.
 */
package com.prirarix.whistle.ui.fragment;

/**
 * Reads the received notices and the subscription entry again from the start.
 */
final class ReceivedNoticeDelayedTask implements Runnable {
    final MyReceivedNoticeFragment fragment;

    ReceivedNoticeDelayedTask(MyReceivedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // A fragment no longer attached has no activity, so the run is dropped.
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.loadFromStart = true;
        fragment.loadHistory();
        fragment.loadExtraData();
    }
}
