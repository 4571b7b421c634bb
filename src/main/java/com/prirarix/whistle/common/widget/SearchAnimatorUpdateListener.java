/*
 * Computes one frame of the search bar toggle from the animated value, moving the icon, hint,
 * cancel button and bar margin together.
 */
package com.prirarix.whistle.common.widget;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Moves the icon and hint from their centred place to the left edge of the bar (or back), narrows
 * the bar by the cancel button's width and slides the button in (or out).
 */
final class SearchAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SearchEditText searchEditText;
    final boolean searchMode;

    SearchAnimatorUpdateListener(SearchEditText searchEditText, boolean searchMode) {
        this.searchEditText = searchEditText;
        this.searchMode = searchMode;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        SearchEditText view = searchEditText;
        // The cast needs an animator built from float values; with values from 0 to 1, the leaving
        // direction plays the same frames backwards.
        float value = (Float) animation.getAnimatedValue();
        // progress 1 is the search mode position, 0 the collapsed one.
        float progress = searchMode ? value : 1.0f - value;
        // Negative start positions mean the layout listeners have not measured yet, so the icon
        // and hint stay put. The hint also waits for the icon, because its target uses iconWidth.
        // For example, start 300, target 24 and progress 0.5 give a translation of -138.
        if (view.iconStartX >= 0) {
            float iconEndX = view.largeMarginPx;
            view.searchIcon.setTranslationX((iconEndX - view.iconStartX) * progress);
            if (view.textStartX >= 0) {
                float textEndX = iconEndX + view.iconWidth + view.smallMarginPx;
                view.searchText.setTranslationX((textEndX - view.textStartX) * progress);
            }
        }
        // At progress 0 the button sits one cancelWidth right of its place and the bar has no
        // right margin. A cancelWidth of 120 at progress 0.5 gives a margin of 60 after
        // truncation.
        view.cancelButton.setTranslationX(view.cancelWidth * (1.0f - progress));
        if (view.searchLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.searchLayout.getLayoutParams();
            lp.rightMargin = (int) (view.cancelWidth * progress);
            view.searchLayout.setLayoutParams(lp);
        }
    }
}
