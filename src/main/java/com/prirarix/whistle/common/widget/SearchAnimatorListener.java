/*
 * Acts on a SearchEditText through its package-visible fields, so it must stay in the same
 * package. searchMode is fixed at construction and picks which end state is applied.
 */
package com.prirarix.whistle.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * Ends a toggle: unblocks toggling and, on entering search mode, swaps the collapsed bar for the
 * edit field, focuses it and opens the keyboard.
 */
final class SearchAnimatorListener extends AnimatorListenerAdapter {
    final SearchEditText searchEditText;
    final boolean searchMode;

    SearchAnimatorListener(SearchEditText searchEditText, boolean searchMode) {
        this.searchEditText = searchEditText;
        this.searchMode = searchMode;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        SearchEditText view = searchEditText;
        // Cleared first and for both directions, so a new toggle is allowed even when the leaving
        // direction does nothing else here.
        view.animating = false;
        if (searchMode) {
            // The panel gets the right margin the update listener gives the collapsed bar at full
            // progress, so the edge does not shift at the swap. With other layout params the
            // margin is left as it is.
            if (view.searchPanel.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.searchPanel.getLayoutParams();
                lp.rightMargin = view.cancelWidth;
                view.searchPanel.setLayoutParams(lp);
            }
            view.searchPanel.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the collapsed bar's space in the layout.
            view.searchLayout.setVisibility(View.INVISIBLE);
            view.editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) view.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService may return null, and then the keyboard is simply not shown.
            if (imm != null) {
                imm.showSoftInput(view.editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
