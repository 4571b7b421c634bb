/*
 * Unthrottled click handler for the file-send confirm dialog's cancel button; it only dismisses
 * the dialog it was built with, so nothing is forwarded.
 */
package com.prirarix.whistle.common.listener;

import android.app.AlertDialog;
import android.view.View;

final class CancelDialogListener implements  View.OnClickListener {
    final FileSendConfirmListener owner;
    final  AlertDialog dialog;

    CancelDialogListener(FileSendConfirmListener owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
