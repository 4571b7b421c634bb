/*
 * Keeps one selected child in a LinearLayout and mirrors it in each child's selected state. Click
 * listeners are set up once, after inflation, and the first tab is then selected without telling
 * the listener. Later selections come from taps, which notify, or from a bound pager, which does
 * not.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of tabs, its children, of which one is selected at a time. Tapping a tab selects it and
 * tells onSelectListener; a bound pager moves the selection along when its page changes.
 */
public class SingleSelectLayout extends LinearLayout {

    public interface OnSelectListener {
        void onSelect(int position, int lastPosition);
    }

    public interface OnPageSelectListener extends OnSelectListener {
    }

    public OnSelectListener onSelectListener;
    /**
     * -1 until a tab is selected; that value is then passed as lastPosition.
     */
    private int selected = -1;

    public SingleSelectLayout(Context context) {
        super(context);
    }

    public SingleSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present after inflation get listeners, so tabs added later do not select
        // through taps.
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position, true);
                }
            });
        }
        if (getChildCount() > 0) {
            select(0, false);
        }
    }

    /**
     * Marks the tab at position selected; with notify, the listener hears of the change.
     */
    public void select(int position, boolean notify) {
        // Out-of-range positions leave the selection unchanged. Selecting the current tab again
        // still notifies, with position equal to lastPosition.
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        int last = selected;
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (notify && onSelectListener != null) {
            onSelectListener.onSelect(position, last);
        }
    }

    public void bindViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page changes select silently, so a listener that moves the pager is not called
                // back for its own move.
                select(position, false);
            }
        });
        // Syncs to the pager's current page right away.
        select(viewPager.getCurrentItem(), false);
    }

    public void setViewPager(ViewPager viewPager) {
        bindViewPager(viewPager);
    }
}
