/*
 * Reusable click listener that holds one PopupWindow and dismisses it on any click; onClick is
 * final, so subclasses cannot change that.
 */
package com.prirarix.whistle.common.utils;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Click listener that closes the given popup.
 */
public final class DismissPopupClickListener implements View.OnClickListener {
    final PopupWindow window;

    public DismissPopupClickListener(PopupWindow window) {
        this.window = window;
    }

    @Override
    public final void onClick(View v) {
        window.dismiss();
    }

}
