/*
 * A ScrollView that reports each change of its vertical scroll offset to one listener held in a
 * public field; computeVerticalScrollRange only returns the superclass value.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    /**
     * 滑动监听器
     */
    public OnScrollListener scrollListener;

    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    public interface OnScrollListener {
        /**
         * scrollY is the new vertical offset in pixels from the top of the content.
         */
        public void onScrolled(int scrollY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener assigned, scroll changes reach only the superclass; assigning the field
        // again replaces the earlier listener.
        if (scrollListener != null) {
            scrollListener.onScrolled(t);
        }
    }

}
