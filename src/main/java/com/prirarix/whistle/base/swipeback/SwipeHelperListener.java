/*
 * Swipe listener that finishes the helper's activity with no exit animation once the layout
 * reports its content swiped away.
 */
package com.prirarix.whistle.base.swipeback;

/**
 * Closes the activity once its content has been swiped off the screen.
 */
public final class SwipeHelperListener implements SwipeBackLayout.SwipeListener {
	private final SwipeBackHelper helper;

	public SwipeHelperListener(SwipeBackHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onSwipedBack() {
		// Only the first report finishes the activity; later reports find it already finishing.
		if (!helper.activity.isFinishing()) {
			helper.activity.finish();
			// Turns off the exit animation, because the content has already slid off screen.
			helper.activity.overridePendingTransition(0, 0);
		}
	}
}
