/*
 * Returns an AlertDialog that has no content yet; the caller sets the card view on it and shows
 * it.
 */
package com.prirarix.whistle.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * Dialog frame for the personal card: no frame or background of its own, so the card view set as
 * its content is all that shows; a tap outside closes it.
 */
public final class CardDialogFactory {

    private CardDialogFactory() {
    }

    public static AlertDialog create(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            // The transparent window background removes the default dialog frame, so only the
            // content view shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
