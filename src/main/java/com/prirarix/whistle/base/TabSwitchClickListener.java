/*
 * Click listener that toggles switchState of its container's tabSwitch on every click.
 */
package com.prirarix.whistle.base;

import android.view.View;

/**
 * Tapping the title bar switch flips it to the other page.
 */
final class TabSwitchClickListener implements View.OnClickListener {
    private final ToggleActivityContainner container;

    TabSwitchClickListener(ToggleActivityContainner container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        // Only the switch state changes here; the page change comes from the switch's own
        // listener.
        container.tabSwitch.switchState.toggle();
    }
}
