/*
 * Handles confirm in the exit dialog by finishing the host's activity directly; it sets no result
 * and does not dismiss the dialog first.
 */
package com.prirarix.fileselector.ui;

import android.view.View;

/**
 * "OK" of the exit dialog: leaves the selector without a result.
 */
final class ExitConfirmListener implements View.OnClickListener {
    private final TypeSelectFragment fragment;

    ExitConfirmListener(TypeSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.finish();
    }
}
