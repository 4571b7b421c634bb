/*
 * A TextView whose touch handling can report a touch as unhandled. After the parent handles the
 * event, the result becomes false when touchInProgress is false, no click listener has been set,
 * and consumeUnclicked is true.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SocialStreamTextView extends TextView {

    public SocialStreamTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SocialStreamTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
    private boolean touchInProgress = true;
    private boolean consumeUnclicked = true;
    private boolean clickListenerSet = false;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	touchInProgress = true;
    	boolean retVal = super.onTouchEvent(event);
    	if (!touchInProgress && !clickListenerSet) {
    		if (consumeUnclicked) {
    			retVal = false;
        	}
    	}
    	
    	return retVal;
    }
    
    @Override
    public void setOnClickListener(View.OnClickListener l) {
    	super.setOnClickListener(l);
    	// Set even for a null listener, and never cleared.
    	clickListenerSet = true;
    }
}
