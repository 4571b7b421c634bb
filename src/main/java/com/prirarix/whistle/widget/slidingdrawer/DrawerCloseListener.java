/*
 * Callback that the app's SlidingDrawer invokes when the platform drawer reports it has closed.
 */
package com.prirarix.whistle.widget.slidingdrawer;

/**
 * Told when the drawer has closed.
 */
public interface DrawerCloseListener {
    void onDrawerClose();
}
