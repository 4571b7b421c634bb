/*
 * Handles the scheduled-send toggle. It picks an animation from the current top margins of the
 * options layout and the time picker, runs it through ExpandUpdateListener, then records the
 * toggle in options and tells the activity. The slide direction follows the margins, not the
 * toggle value.
 */
package com.prirarix.whistle.common.widget;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.prirarix.baselib.widget.timeselector.TimePickerView;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.zcw.togglebutton.ToggleButton;

public final class ToggleAnimationListener implements ToggleButton.OnToggleChanged {
    final NoticePublishOptions options;
    final LinearLayout layout;
    final View targetView;
    final TimePickerView timePicker;

    public ToggleAnimationListener(NoticePublishOptions options, LinearLayout layout, View targetView, TimePickerView timePicker) {
        this.options = options;
        this.layout = layout;
        this.targetView = targetView;
        this.timePicker = timePicker;
    }

    /**
     * 定时发送的按钮点击事件
     */
    @Override
    public final void onToggle(boolean on) {
        final NoticePublishOptions options = this.options;
        View view = layout;
        final View targetView = this.targetView;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) this.timePicker.getLayoutParams();
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());
        // 202 dp in pixels, which is 404 at density 2.
        final int slideDistance = DensityUtils.dpToPx(options.activity, 202.00f);
        final int layoutMode = layoutParams.topMargin;
        final int dialogHeight = layoutParams2.topMargin;
        // If the picker is slid up, the offset is 404 plus its margin, so a margin of -300 gives
        // 104. If the layout is slid up, the offset is 404, which expands it. If both margins are
        // 0, the offset is 0.
        final int newColor = dialogHeight < 0 ? slideDistance+dialogHeight : (layoutMode < 0 ? slideDistance : 0);
        // A zero offset marks a fully shown layout, which the animation then collapses by
        // slideDistance.
        final boolean flag = newColor == 0;
        // The target view is hidden or shown only when the picker is not slid up. Otherwise its
        // visibility is left alone.
        if (dialogHeight >= 0) {
            targetView.setVisibility(flag ? View.GONE : View.VISIBLE);
        }
        anim.addUpdateListener(new ExpandUpdateListener(options, newColor, dialogHeight, flag, slideDistance, layoutParams, view, layoutParams2, this.timePicker));
        anim.start();
        // Set before updateOptions, so the activity gets the new first flag along with the
        // unchanged second one.
        this.options.firstEnabled = on;
        if (on) {
            this.timePicker.setCurrentTime();
            this.timePicker.setCyclic();
            options.activity.updateOptions(this.options.firstEnabled, this.options.secondEnabled);
            AnalyticsUtils.onEvent(options.activity, "034", AnalyticsUtils.getCommonParams());
        } else {
            // Clears the time text that TimeSelectCallback stores, before the activity is told.
            options.activity.scheduledTime = "";
            options.activity.updateOptions(this.options.firstEnabled, this.options.secondEnabled);
        }
    }
}
