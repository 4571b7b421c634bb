/*
 * Wraps both touch entry points of ViewPager so that an IllegalArgumentException from the pager
 * becomes a plain "not handled" result.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for pages of zoomable images: a multi-touch gesture that the pager cannot follow
 * (pointer index errors) is dropped instead of crashing.
 */
public class AnanViewPager extends ViewPager {

    public AnanViewPager(Context context) {
        super(context);
    }

    public AnanViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the gesture with the children instead of letting the pager
            // take it over.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False here reports the event as not consumed, so this gesture goes on without the
            // pager.
            return false;
        }
    }
}
