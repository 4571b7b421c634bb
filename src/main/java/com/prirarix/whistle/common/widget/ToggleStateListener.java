/*
 * Records the second toggle on the activity as 1 or 0 and in options as a boolean, then passes
 * both flags to updateOptions. Turning it on also logs an analytics event.
 */
package com.prirarix.whistle.common.widget;

import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.zcw.togglebutton.ToggleButton;

public final class ToggleStateListener implements ToggleButton.OnToggleChanged {
    final NoticePublishOptions options;

    public ToggleStateListener(NoticePublishOptions options) {
        this.options = options;
    }

    @Override
    public final void onToggle(boolean on) {
        this.options.activity.secondToggleState = on ? 1 : 0;
        this.options.secondEnabled = on;
        this.options.activity.updateOptions(this.options.firstEnabled, this.options.secondEnabled);
        if (on) {
            AnalyticsUtils.onEvent(this.options.activity, "035", AnalyticsUtils.getCommonParams());
        }
    }
}
