/*
 * A RelativeLayout that lays out its children in a square whose side equals its own measured
 * width.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
	
	 public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {  
	        super(context, attrs, defStyle);  
	    }  
	  
	    public SquareRelativeLayout(Context context, AttributeSet attrs) {  
	        super(context, attrs);  
	    }  
	  
	    public SquareRelativeLayout(Context context) {  
	        super(context);  
	    }  
	  
	    @Override  
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
	        // getDefaultSize returns the spec size for AT_MOST and EXACTLY and 0 for UNSPECIFIED,
	        // so an unconstrained width gives a 0 by 0 square.
	        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));  
	  
	        int childWidthSize = getMeasuredWidth();  
	        getMeasuredHeight();  
	        // Both specs become EXACTLY at the width, so the offered height is ignored: offered
	        // 300 px wide and 500 px tall, the layout and its children measure 300 by 300.
	        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);  
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
	    }  
}
