/*
 * Stand-in for the mcxtzhang SwipeMenuLayout view (not served by any registry): the first child
 * fills the row and the other children form a menu to its right, which a left swipe reveals.
 * The short names are the ones its callers use: field a = swipe enabled, field b = menu open,
 * a() = close the menu at once.
 */
package com.mcxtzhang.swipemenulib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SwipeMenuLayout extends ViewGroup {
    public boolean a = true;
    public boolean b;
    private int menuWidth;
    private float downX;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void a() {
        scrollTo(0, 0);
        b = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            } else {
                measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
                menuWidth += child.getMeasuredWidth();
            }
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = i == 0 ? getMeasuredWidth() : child.getMeasuredWidth();
            child.layout(left, 0, left + width, getMeasuredHeight());
            left += width;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!a) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) Math.max(0, Math.min(menuWidth, getScrollX() + downX - event.getX()));
                scrollTo(x, 0);
                downX = event.getX();
                break;
            // On release the menu snaps open or shut at once, at half the menu width, with no
            // animation and no fling, unlike the library, which animates the menu open or shut.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                b = getScrollX() > menuWidth / 2;
                scrollTo(b ? menuWidth : 0, 0);
                break;
        }
        return super.onTouchEvent(event) || true;
    }
}
