/*
 * Waits for the first layout that gives the cancel button a real width. It then records that width
 * plus horizontal margins in the SearchEditText for its slide animation, and unregisters itself.
 */
package com.prirarix.whistle.common.widget;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Takes the cancel button's width, margins included, once it is laid out, and moves the button
 * out to the right while the bar is collapsed. The animation slides it back in.
 */
final class CancelButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SearchEditText searchEditText;

    CancelButtonLayoutListener(SearchEditText searchEditText) {
        this.searchEditText = searchEditText;
    }

    @Override
    public void onGlobalLayout() {
        SearchEditText view = searchEditText;
        int width = view.cancelButton.getWidth();
        // Before layout the width is 0. Returning while staying registered retries on the next
        // layout pass.
        if (width <= 0) {
            return;
        }
        // Removed as soon as a width is known, so the measurement happens only once.
        view.cancelButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (view.cancelButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.cancelButton.getLayoutParams();
            // E.g. a 48 px button with 8 px margins on each side gives 64 px, enough to push it
            // fully past the right edge.
            width += lp.leftMargin + lp.rightMargin;
        }
        view.cancelWidth = width;
        // The offset is not applied mid-animation or while the search panel is visible, where the
        // button must stay in place.
        if (!view.animating && view.searchPanel.getVisibility() != android.view.View.VISIBLE) {
            view.cancelButton.setTranslationX(width);
        }
    }
}
