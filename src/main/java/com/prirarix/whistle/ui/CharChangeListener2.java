/*
 * Writes each new remaining count into wordsLimitView as plain text, negatives included, and never
 * changes the view's color.
 */
package com.prirarix.whistle.ui;

import com.prirarix.baselib.widget.AnanEditText;

/**
 * Shows how many characters the feedback may still take; commit reads the number back.
 */
final class CharChangeListener2 implements AnanEditText.CharChangeListener {
    final FeedBackActivity activity;

    CharChangeListener2(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCharCountChanged(int remain) {
        activity.wordsLimitView.setText(String.valueOf(remain));
    }
}
