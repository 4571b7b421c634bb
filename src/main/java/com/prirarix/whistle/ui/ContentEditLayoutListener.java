/*
 * Runs on every global layout of the page root. It compares the window's visible frame with the
 * root's bottom edge to tell whether the keyboard hides part of the page.
 */
package com.prirarix.whistle.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * When the keyboard covers part of the page, keeps the content's cursor line in view.
 */
final class ContentEditLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final NoticeContentEditActivity activity;
    final View rootView;

    ContentEditLayoutListener(NoticeContentEditActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        rootView.getLocationInWindow(location);
        // For example, a root at y 100 with height 1800 ends at 1900. A visible bottom of 1100
        // leaves 800 pixels hidden, so covered is true.
        boolean covered = visible.bottom < location[1] + rootView.getHeight();
        // The content is scrolled only while contentEdit holds focus, so typing in another field
        // never makes it jump.
        if (covered && activity.contentEdit.hasFocus()) {
            activity.contentEdit.bringPointIntoView(activity.contentEdit.getSelectionEnd());
        }
    }
}
