/*
 * Wraps a caller's button listener so the dialog closes on every tap, whether or not a listener
 * was given.
 */
package com.prirarix.whistle.common.utils;

import android.app.Dialog;
import android.view.View;

/**
 * Dialog button: closes the dialog, then hands the click to the caller's listener, if any.
 */
final class SingleButtonClickListener implements View.OnClickListener {
    private final Dialog dialog;
    private final View.OnClickListener listener;

    SingleButtonClickListener(Dialog dialog, View.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the caller's listener runs, so the listener sees the dialog already
        // closed.
        dialog.dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
