/*
 * Holds the list so the start can be posted and run later; running it starts
 * listView.progressAnimation.
 */
package com.prirarix.whistle.widget;

/**
 * Starts the refreshing animation of the list's header, posted once the header shows it.
 */
final class DelayedRefreshTask implements Runnable {
    final AnanListView listView;

    DelayedRefreshTask(AnanListView listView) {
        this.listView = listView;
    }

    @Override
    public void run() {
        listView.progressAnimation.start();
    }
}
