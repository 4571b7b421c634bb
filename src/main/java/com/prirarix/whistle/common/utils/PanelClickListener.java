/*
 * Click handler that only dismisses the dialog it was built with, whichever view was tapped.
 */
package com.prirarix.whistle.common.utils;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the personal card dialog.
 */
final class PanelClickListener implements View.OnClickListener {
    private final Dialog dialog;

    PanelClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
