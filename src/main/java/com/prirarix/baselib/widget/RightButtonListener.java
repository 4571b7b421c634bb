/*
 * Click handler for the dialog's right button: it dismisses the dialog first, then calls
 * rightListener when one is set.
 */
package com.prirarix.baselib.widget;

import android.view.View;

final class RightButtonListener implements View.OnClickListener {
    final ConfirmDialog dialog;
    RightButtonListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override public final void onClick(View v) {
        dialog.dismiss();
        if (dialog.rightListener != null) {
            dialog.rightListener.onClick(v);
        }
    }
}
