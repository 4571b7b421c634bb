/*
 * Both methods default to doing nothing, so an implementer overrides only the one it needs.
 */
package com.prirarix.whistle.widget.slidingdrawer;

/**
 * Told when the user starts and stops dragging the drawer, or an animation moves it.
 */
public interface DrawerScrollListener {
    default void onScrollStarted() {
    }

    default void onScrollEnded() {
    }
}
