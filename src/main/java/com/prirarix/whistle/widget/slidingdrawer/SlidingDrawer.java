/*
 * Subclass of the platform SlidingDrawer. Each setter wraps one of the app's listener types in the
 * matching platform listener, which forwards the call; passing null clears the platform listener.
 * animateOpen is overridden so calls made while the drawer is already open are ignored.
 */
package com.prirarix.whistle.widget.slidingdrawer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform SlidingDrawer (android:handle and android:content name its two children), with
 * listeners of the app's own types.
 */
public class SlidingDrawer extends android.widget.SlidingDrawer {

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Opens the drawer; one that is open stays open (the platform's would close it again).
     */
    @Override
    public void animateOpen() {
        // While the drawer is closed, the platform's opening animation runs as usual.
        if (!isOpened()) {
            super.animateOpen();
        }
    }

    public void setOnDrawerOpenListener(final DrawerOpenListener listener) {
        // A new wrapper is created on every call, so the last listener set replaces any earlier
        // one.
        super.setOnDrawerOpenListener(listener == null ? null : new OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                listener.onDrawerOpen();
            }
        });
    }

    public void setOnDrawerCloseListener(final DrawerCloseListener listener) {
        super.setOnDrawerCloseListener(listener == null ? null : new OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                listener.onDrawerClose();
            }
        });
    }

    public void setOnDrawerScrollListener(final DrawerScrollListener listener) {
        // Both scroll callbacks are forwarded one to one; the interface's default methods let the
        // app listener leave either one empty.
        super.setOnDrawerScrollListener(listener == null ? null : new OnDrawerScrollListener() {
            @Override
            public void onScrollStarted() {
                listener.onScrollStarted();
            }

            @Override
            public void onScrollEnded() {
                listener.onScrollEnded();
            }
        });
    }
}
