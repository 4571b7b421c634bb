/*
 * Clears the search field, which in turn makes SearchTextWatcher hide this button.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {
    final AppSearchFragment3 fragment;
    ClearClickListener(AppSearchFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.searchEdit.setText("");
    }
}
