/*
 * Animates the scheduled-send layout's top margin for ToggleAnimationListener, which sets offset,
 * hidden and slideDistance from the current margins. Each frame takes a 0-to-1 value and follows
 * one of three paths.
 */
package com.prirarix.whistle.common.widget;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

final class ExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final NoticePublishOptions options;
    final int offset;
    final int pickerTopMargin;
    final boolean hidden;
    final int slideDistance;
    final LinearLayout.LayoutParams params;
    final View layout;
    final LinearLayout.LayoutParams params1;
    final View timePicker;

    ExpandUpdateListener(NoticePublishOptions options, int offset, int pickerTopMargin, boolean hidden, int slideDistance, LinearLayout.LayoutParams params, View layout, LinearLayout.LayoutParams params1, View timePicker) {
        this.options = options;
        this.offset = offset;
        this.pickerTopMargin = pickerTopMargin;
        this.hidden = hidden;
        this.slideDistance = slideDistance;
        this.params = params;
        this.layout = layout;
        this.params1 = params1;
        this.timePicker = timePicker;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        final float animValue = (Float) animation.getAnimatedValue();
        int marginUp = (int) (offset * animValue);
        // When the picker is slid up, the margin runs from 0 to -offset, so offset 104 ends at
        // -104.
        if (pickerTopMargin < 0) {
            marginUp = -(int) (offset * animValue);
        } else if (hidden) {
            marginUp = -(int) (slideDistance * animValue);
        } else {
            marginUp = marginUp-offset;
        }
        this.params.setMargins(0, marginUp, 0, 0);
        this.layout.setLayoutParams(params);
        // With the 0-to-1 animator, only the last frame casts to 1. That frame resets the picker's
        // margin to 0 and leaves the layout at -slideDistance.
        if (pickerTopMargin < 0 && (int) animValue == 1) {
            this.params1.setMargins(0, 0, 0, 0);
            this.timePicker.setLayoutParams(params1);
            this.params.setMargins(0, -slideDistance, 0, 0);
            this.layout.setLayoutParams(params);
        }
    }
}
