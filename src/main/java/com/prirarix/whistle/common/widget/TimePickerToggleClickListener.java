/*
 * Click handler that moves the time picker between shown and slid up by animating its top margin
 * through CollapseUpdateListener. It also shows or hides a target view to match.
 */
package com.prirarix.whistle.common.widget;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.prirarix.baselib.widget.timeselector.TimePickerView;
import com.prirarix.whistle.common.utils.DensityUtils;

public final class TimePickerToggleClickListener implements View.OnClickListener {
    final NoticePublishOptions options;
    final TimePickerView timePicker;
    final View targetView;

    public TimePickerToggleClickListener(NoticePublishOptions options, TimePickerView timePicker, View targetView) {
        this.options = options;
        this.timePicker = timePicker;
        this.targetView = targetView;
    }

    /**
     * 点击时间选择器布局触发点击事件
     */
    @Override
    public final void onClick(View v) {
        final NoticePublishOptions options = this.options;
        View view = timePicker;
        final View targetView = this.targetView;
        // The picker must sit in a LinearLayout, or this cast fails.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        ValueAnimator anim = ValueAnimator.ofFloat(0.00f, 1.00f);
        anim.setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());
        // The slide is 150 dp in pixels. At density 2 that is 300, so hiding moves the margin from
        // 0 to -300.
        final int slideDistance = DensityUtils.dpToPx(options.activity, 150.00f);
        final int layoutMode = layoutParams.topMargin;
        // A negative top margin means the picker is slid up, so this tap brings it back. The
        // target view is shown and the picker is reset with setCurrentTime before the slide.
        boolean flag = layoutMode < 0;
        targetView.setVisibility(flag ? View.VISIBLE : View.GONE);
        if (flag) {
            ((TimePickerView) view).setCurrentTime();
        }
        anim.addUpdateListener(new CollapseUpdateListener(options, layoutMode, slideDistance, layoutParams, view));
        anim.start();
    }
}
