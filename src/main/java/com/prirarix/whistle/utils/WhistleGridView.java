package com.prirarix.whistle.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The Class WhistleGridView 根据内容大小来显示，不出现滚动条
 */
public class WhistleGridView extends GridView {

    /**
     * Instantiates a new whistle grid view.
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public WhistleGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Instantiates a new whistle grid view.
     *
     * @param context
     * @param attrs
     */
    public WhistleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new whistle grid view.
     *
     * @param context
     */
    public WhistleGridView(Context context) {
        super(context);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.GridView#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge size makes GridView measure every row, so the view takes its
        // full content height. The >>2 keeps the size inside the 30 bits a MeasureSpec can hold
        // alongside its mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The caller's width spec is passed through unchanged, and only the height is unbounded.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
