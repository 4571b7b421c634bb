/*
 * Grid view whose height grows to fit all of its rows, instead of being held to the height the
 * parent offers.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 完整显示所有条目的GridView
 */
public class WholeHeightGridView extends GridView {
    public WholeHeightGridView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    public WholeHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WholeHeightGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because the top two
        // bits hold the mode. AT_MOST with that size lets GridView add up every row's height. The
        // spec is named wms but is passed as the height spec.
        int wms = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, wms);
    }
}
