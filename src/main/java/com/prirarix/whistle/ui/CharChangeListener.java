/*
 * Feeds the edit field's remaining-character count into numberTipView as text and switches its
 * color by sign.
 */
package com.prirarix.whistle.ui;

import com.prirarix.baselib.widget.AnanEditText;
import com.prirarix.whistle.R;

/**
 * Shows how many characters may still be typed, in red once the limit is passed.
 */
final class CharChangeListener implements AnanEditText.CharChangeListener {
    final ContentInputActivity activity;

    CharChangeListener(ContentInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCharCountChanged(int remain) {
        activity.numberTipView.setText(String.valueOf(remain));
        // The count goes negative once the text is too long. For example, 3 characters over the
        // limit gives -3, shown in red, while 0 still uses the hint color.
        activity.numberTipView.setTextColor(activity.getResources().getColor(
                remain < 0 ? R.color.time_count_red : R.color.comment_edit_hint));
    }
}
