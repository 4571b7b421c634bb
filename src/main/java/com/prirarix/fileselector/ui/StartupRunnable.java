/*
 * Runs the host's showLoading when the posted task comes up. It holds only the fragment it was
 * built with.
 */
package com.prirarix.fileselector.ui;

/**
 * Posted from TypeSelectFragment.onCreateView: shows the loading view while storage is scanned.
 */
final class StartupRunnable implements Runnable {
    private final TypeSelectFragment fragment;

    StartupRunnable(TypeSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showLoading();
    }
}
