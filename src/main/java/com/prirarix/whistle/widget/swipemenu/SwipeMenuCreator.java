/*
 * Hook through which list code fills each row's SwipeMenu with items before that row's buttons are
 * built.
 */
package com.prirarix.whistle.widget.swipemenu;

/**
 * Fills the swipe menu of a row; called once for each row view.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
