/*
 * A countdown shared by several callers. start sets the number of loads, each finishOne lowers it,
 * and the listener runs when the count reaches zero. If start is given zero or less, the listener
 * runs at once. The counting methods are synchronized, so the listener is called while this
 * object's lock is held.
 */
package com.prirarix.whistle.common.manager;

/**
 * Waits for a number of loads that run side by side and tells the listener once the last one
 * has finished, whatever their results.
 */
public final class LoadManager {

    public interface OnLoadFinishListener {
        void onLoadFinish();
    }

    private int pending;
    private OnLoadFinishListener listener;

    public LoadManager(OnLoadFinishListener listener) {
        this.listener = listener;
    }

    /** Starts waiting for count loads. */
    public synchronized void start(int count) {
        pending = count;
        if (pending <= 0) {
            notifyFinished();
        }
    }

    /** One load is over; the listener hears of it after the last. */
    public synchronized void finishOne() {
        // Calls made after the count has reached zero are ignored, so each start fires the
        // listener at most once.
        if (pending <= 0) {
            return;
        }
        pending--;
        if (pending == 0) {
            notifyFinished();
        }
    }

    public synchronized boolean isLoading() {
        return pending > 0;
    }

    /**
     * Unlike the counting methods this setter is not synchronized, and a change takes effect for
     * the next notification.
     */
    public void setOnLoadFinishListener(OnLoadFinishListener listener) {
        this.listener = listener;
    }

    private void notifyFinished() {
        if (listener != null) {
            listener.onLoadFinish();
        }
    }
}
