/*
 * A delayed task for a loading dialog; when it runs, it reveals the dialog's view only if the
 * dialog is still showing.
 */
package com.prirarix.whistle.common.utils;

import android.app.Dialog;
import android.view.View;

/**
 * Shows the loading dialog's view once the delay has passed, if the dialog is still up.
 */
final class ShowLoadingViewRunnable implements Runnable {
    private final Dialog dialog;
    private final View view;

    ShowLoadingViewRunnable(Dialog dialog, View view) {
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void run() {
        // If the dialog was dismissed before the delay ran out, the view is left as it was, so a
        // load that ends quickly does not show it.
        if (dialog.isShowing()) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
