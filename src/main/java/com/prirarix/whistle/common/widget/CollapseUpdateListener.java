/*
 * Slides the time picker in or out by rewriting its top margin on each frame of the 0-to-1
 * animator that TimePickerToggleClickListener starts.
 */
package com.prirarix.whistle.common.widget;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

final class CollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final NoticePublishOptions options;
    final int startMargin;
    final int slideDistance;
    final LinearLayout.LayoutParams params;
    final View timePicker;

    CollapseUpdateListener(NoticePublishOptions options, int startMargin, int slideDistance, LinearLayout.LayoutParams params, View timePicker) {
        this.options = options;
        this.startMargin = startMargin;
        this.slideDistance = slideDistance;
        this.params = params;
        this.timePicker = timePicker;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float currentValue = (Float) animator.getAnimatedValue();
        // A negative start margin shrinks toward 0, so -300 gives -150 at 0.5 and 0 at 1.
        // Otherwise the margin runs from 0 to -slideDistance.
        final int marginToSubtract = startMargin < 0 ? (int) (startMargin*(1.00f-currentValue)) : (int) (-currentValue * slideDistance);

        this.params.setMargins(0, marginToSubtract, 0, 0);
        // Setting the params again makes the view lay out with the new margin.
        this.timePicker.setLayoutParams(params);
    }
}
