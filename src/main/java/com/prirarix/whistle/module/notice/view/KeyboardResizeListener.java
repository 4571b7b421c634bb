/*
 * Treats a large size change of the publish screen's root layout as the soft keyboard opening or
 * closing. After a 50ms delay on the application handler, one branch scrolls the content panel up
 * below the top bar and shows the selection panel. The other branch runs the activity's
 * keyboard-hidden handling and hides the selection panel. The location array is a buffer supplied
 * by the caller and overwritten with screen coordinates.
 */
package com.prirarix.whistle.module.notice.view;

import android.content.Context;

import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.widget.ResizeRelativeLayout;

final class KeyboardResizeListener implements ResizeRelativeLayout.OnSizeChangedListener {
    final int[] location;
    final NoticePublishActivity activity;

    KeyboardResizeListener(NoticePublishActivity activity, int[] location) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    public final void onSizeChanged2(int w, int h) {
        // Differences under 50dp are ignored, so small layout shifts are not taken as keyboard
        // events. A positive h - w takes the show branch, anything else the hide branch.
        if (Math.abs(h - w) >= DensityUtils.dp2px(this.activity.context, 50.0f)) {
            if (h - w > 0) {
                // The delay lets the new layout settle before positions are measured.
                this.activity.application.getHandler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // Scrolling is skipped when nothing has focus or when focus is on the
                        // first of focusableEdits; the panel is shown either way.
                        if (!(KeyboardResizeListener.this.activity.getCurrentFocus() == null || KeyboardResizeListener.this.activity.getCurrentFocus() == KeyboardResizeListener.this.activity.focusableEdits[0])) {
                            KeyboardResizeListener.this.activity.contentPanel.getLocationOnScreen(KeyboardResizeListener.this.location);
                            // This is the panel's distance below the status bar plus a 56dp band.
                            // Example: top at 600px, status bar 60px, and 56dp = 168px at density
                            // 3 gives 372, so the view scrolls up 372px. A zero or negative result
                            // means no scroll.
                            KeyboardResizeListener.this.activity.scrollOffset = KeyboardResizeListener.this.location[1]
                                    - AppAvailabilityUtils.getStatusBarHeight((Context) KeyboardResizeListener.this.activity.context)
                                    - DensityUtils.dp2px(KeyboardResizeListener.this.activity.context, 56.0f);
                            if (KeyboardResizeListener.this.activity.scrollOffset > 0) {
                                KeyboardResizeListener.this.activity.scrollView.smoothScrollBy(0, KeyboardResizeListener.this.activity.scrollOffset);
                            }
                        }
                        KeyboardResizeListener.this.activity.selectionPanel.setVisibility(0);
                    }
                }, 50);
                return;
            }
            this.activity.application.getHandler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    NoticePublishActivity.handleKeyboardHidden(KeyboardResizeListener.this.activity);
                    KeyboardResizeListener.this.activity.selectionPanel.setVisibility(8);
                }
            }, 50);
        }
    }
}
