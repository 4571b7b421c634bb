/*
 * Grid that measures its full content height instead of scrolling, so every row shows when it sits
 * inside a ScrollView.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**   
 * @Description: (GridView解决和ScrollView冲突的问题,使其能完全显示，而不需要再滚动)  
 */
public class WhistleGridView extends GridView { 
	public WhistleGridView(Context context, AttributeSet attrs, int defStyle) { 
    super(context, attrs, defStyle); 
} 
              
public WhistleGridView(Context context, AttributeSet attrs) { 
    super(context, attrs); 
} 
              
@Override 
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
    // The top two bits of a MeasureSpec hold the mode, so the size must fit in the remaining 30
    // bits; AT_MOST with this bound lets the grid take the height of all its rows.
    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
     super.onMeasure(widthMeasureSpec, expandSpec);
 } 
}
