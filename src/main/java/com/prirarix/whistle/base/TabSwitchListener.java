/*
 * Switch listener that turns the checked state into a page index, moves the container's pager to
 * that page and refreshes the title.
 */
package com.prirarix.whistle.base;

import com.prirarix.whistle.widget.AnanTabSwitch;

/**
 * Shows the page the title bar switch was set to: the first one, or the second when checked.
 */
final class TabSwitchListener implements AnanTabSwitch.OnSwitchListener {
    private final ToggleActivityContainner container;

    TabSwitchListener(ToggleActivityContainner container) {
        this.container = container;
    }

    @Override
    public void onSwitch(boolean checked) {
        // Unchecked gives 0 and checked gives 1; for example, checked = true shows the second
        // page.
        container.selectedIndex = checked ? 1 : 0;
        // The index is stored first, so it already holds the new page when updateTitle runs.
        container.pager.setCurrentItem(container.selectedIndex);
        container.updateTitle();
    }
}
