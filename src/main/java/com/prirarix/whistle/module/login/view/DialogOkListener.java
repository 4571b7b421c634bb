package com.prirarix.whistle.module.login.view;

import android.view.View;

/**
 * OK button of the school memo dialog.
 */
final class DialogOkListener implements View.OnClickListener {
    final LoginActivity activity;

    DialogOkListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.memoDialog != null) {
            activity.memoDialog.dismiss();
        }
    }
}
