/*
 * Handles cancel in the exit dialog: it dismisses the dialog, then turns the host's backButton
 * back on. Both the dialog and the host are fixed when the listener is built.
 */
package com.prirarix.fileselector.ui;

import android.app.Dialog;
import android.view.View;

/**
 * "Cancel" of the exit dialog: closes it and enables the back button again.
 */
final class DismissListener implements View.OnClickListener {
    private final TypeSelectFragment fragment;
    private final Dialog dialog;

    DismissListener(TypeSelectFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        fragment.backButton.setEnabled(true);
    }
}
