/*
 * Listens to every layout pass of the login content and compares the root view height with the
 * visible window frame to decide whether the soft keyboard is up. State lives on LoginActivity:
 * layoutFlag marks that the first pass has run, and keyboardVisible and lastKeyboardVisible are
 * seeded from it; every later pass hands the result to animateWelcome.
 */
package com.prirarix.whistle.module.login.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the login layout for the soft keyboard: when the visible frame loses more than a quarter
 * of the root height the keyboard counts as shown, and the welcome image is animated to match.
 */
final class WelcomeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LoginActivity activity;

    WelcomeLayoutListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        View root = activity.contentLayout.getRootView();
        Rect frame = new Rect();
        activity.contentLayout.getWindowVisibleDisplayFrame(frame);
        int rootHeight = root.getHeight();
        // An unmeasured root has height zero, which would make the quarter test meaningless, so
        // the pass is skipped.
        if (rootHeight <= 0) {
            return;
        }
        // Example: root 2000 px with frame bottom 1200 hides 800 px, more than 500, so the
        // keyboard counts as shown; a bottom of 1900 hides 100 and does not.
        boolean keyboardShown = rootHeight - frame.bottom > rootHeight / 4;
        // The first pass only records the starting state.
        if (!activity.layoutFlag) {
            activity.layoutFlag = true;
            activity.keyboardVisible = keyboardShown;
            activity.lastKeyboardVisible = keyboardShown;
            return;
        }
        activity.animateWelcome(keyboardShown);
    }
}
