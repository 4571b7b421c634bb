/*
 * Records, once, the search icon's left edge relative to its parent and its width.
 * SearchAnimatorUpdateListener uses them as the start of the icon's slide and to place the hint.
 */
package com.prirarix.whistle.common.widget;

import android.view.ViewTreeObserver;

/**
 * Takes the collapsed position and width of the search icon once it is laid out.
 */
final class SearchIconLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SearchEditText searchEditText;

    SearchIconLayoutListener(SearchEditText searchEditText) {
        this.searchEditText = searchEditText;
    }

    @Override
    public void onGlobalLayout() {
        SearchEditText view = searchEditText;
        // Global layout can fire before the icon has a size, so the listener stays registered
        // until a positive width arrives, then removes itself so the values are taken only once.
        if (view.searchIcon.getWidth() <= 0) {
            return;
        }
        view.searchIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        view.iconStartX = view.searchIcon.getLeft();
        view.iconWidth = view.searchIcon.getWidth();
    }
}
