/*
 * Records, once, the hint text's left edge relative to its parent and its width;
 * SearchAnimatorUpdateListener slides the hint from that start position.
 */
package com.prirarix.whistle.common.widget;

import android.view.ViewTreeObserver;

/**
 * Takes the collapsed position and width of the hint text once it is laid out.
 */
final class SearchTextLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SearchEditText searchEditText;

    SearchTextLayoutListener(SearchEditText searchEditText) {
        this.searchEditText = searchEditText;
    }

    @Override
    public void onGlobalLayout() {
        SearchEditText view = searchEditText;
        // Waits for a layout with a positive width, then unregisters so later layouts never
        // overwrite the start values.
        if (view.searchText.getWidth() <= 0) {
            return;
        }
        view.searchText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        view.textStartX = view.searchText.getLeft();
        view.textWidth = view.searchText.getWidth();
    }
}
