/*
 * Holds a SwipeBackActivity together with the SwipeBackLayout that wraps its content.
 */
package com.prirarix.whistle.base.swipeback;

import com.prirarix.whistle.common.app.SwipeBackActivity;

/**
 * Ties a SwipeBackActivity to the layout that its window content is moved into.
 */
public final class SwipeBackHelper {
	public SwipeBackActivity activity;
	/**
	 * Null until a layout is assigned from outside.
	 */
	public SwipeBackLayout layout;

	public SwipeBackHelper(SwipeBackActivity activity) {
		this.activity = activity;
	}
}
