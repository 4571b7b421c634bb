/*
 * Click handler for the dialog's left button: it dismisses the dialog first, then calls
 * leftListener when one is set.
 */
package com.prirarix.baselib.widget;

import android.view.View;

final class LeftButtonListener implements View.OnClickListener {
    final ConfirmDialog dialog;
    LeftButtonListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override public final void onClick(View v) {
        dialog.dismiss();
        if (dialog.leftListener != null) {
            dialog.leftListener.onClick(v);
        }
    }
}
