/*
 * Callback that the app's SlidingDrawer invokes when the platform drawer reports it has opened.
 */
package com.prirarix.whistle.widget.slidingdrawer;

/**
 * Told when the drawer has opened.
 */
public interface DrawerOpenListener {
    void onDrawerOpen();
}
