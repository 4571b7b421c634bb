/*
 * Lets a screen turn off a ViewPager's touch paging through two public flags, both checked on
 * every touch event.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; pages then change only through setCurrentItem.
 * Either flag turns swiping off.
 */
public class ScrollableViewPager extends ViewPager {
    public boolean scrollable = true;
    public boolean scrollEnabled = true;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean canSwipe() {
        return scrollable && scrollEnabled;
    }

    /**
     * When swiping is off, the pager neither intercepts touches, which leaves them to its pages'
     * children, nor consumes them. Super is never called then, so no drag can start.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canSwipe() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canSwipe() && super.onTouchEvent(ev);
    }
}
