/*
 * Posted after the link dialog fragment is shown, since the dialog and its input exist only once
 * the fragment is attached. It works with NoticePublishActivity's nameDialogShown flag, which
 * LinkTextClickListener checks before opening the dialog.
 */
package com.prirarix.whistle.module.notice.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.ui.fragment.NameDialogFragment;

/**
 * Runs once the link dialog is attached: fills in the current link, brings up the keyboard, and
 * lets back close the dialog so that it can be opened again.
 */
final class NameDialogRunnable implements Runnable {
    final NoticePublishActivity activity;
    final NameDialogFragment fragment;

    NameDialogRunnable(NoticePublishActivity activity, NameDialogFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Dialog dialog = fragment.getDialog();
        // No dialog means the fragment never attached; the flag is cleared so the link can be
        // tapped again.
        if (dialog == null) {
            NoticePublishActivity.resetNameDialogShown(activity);
            return;
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each back press once; the result of
                // resetNameDialogShown decides whether the key is consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return NoticePublishActivity.resetNameDialogShown(activity);
                }
                return false;
            }
        });
        EditText input = fragment.nameInput;
        if (input != null) {
            input.setText(activity.linkAttachmentHelper.contentText.getText());
            // Puts the cursor after the existing link so typing extends it.
            input.setSelection(input.getText().length());
            NoticePublishActivity.requestViewFocus(input);
            WhistleUtils.showSoftInput2(activity, input);
        }
    }
}
