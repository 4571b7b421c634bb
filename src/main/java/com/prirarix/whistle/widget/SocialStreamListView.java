/*
 * A ListView that keeps itself as its own scroll listener and forwards each event to a listener
 * set from outside. It pauses image loading during a fling, and it tells a MapListAdapter when
 * scrolling starts or goes idle. It also records the item total from onScroll. On API level 10 or
 * lower, lifting or cancelling a touch at the top of the list, or while the last item is visible,
 * forces an idle scroll state report through reflection.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

import java.lang.reflect.Method;

public class SocialStreamListView extends ListView implements AbsListView.OnScrollListener {
	private int firstVisibleItem = 0;
	private int visibleItemCount = 8;
	private OnScrollListener scrollListener = null;
    /**
     * Stays -1 until the first onScroll call, which keeps the last-item check in onTouchEvent
     * false until then.
     */
    private int totalItemCount = -1;
	
	
	public SocialStreamListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initFlingListener();
        // Lets focusable views inside rows take focus.
        setItemsCanFocus(true);

    }

    public SocialStreamListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initFlingListener();
        setItemsCanFocus(true);

    }
    
    public SocialStreamListView(Context context) {
        super(context);

        initFlingListener();
        setItemsCanFocus(true);

    }
    
    
    private boolean flingEnabled = false;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	boolean retVal = super.onTouchEvent(ev);
    	if (flingEnabled) {
        	int action = ev.getAction();
        	// Only the end of a gesture, up or cancel, is considered.
        	boolean tobeFling = (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
        	if (tobeFling) {
        		// True when the last item is on screen: with 20 items and a last visible position
        		// of 19, 19 <= 19 holds.
        		boolean isLastVisiblePositionOK = totalItemCount >= 0 && totalItemCount - 1 <= getLastVisiblePosition();
        		boolean isFirstVisiblePositionOK = getFirstVisiblePosition() > 0;
        		// Fires when the first visible position is 0 or when the last item is visible.
        		if (!isFirstVisiblePositionOK || isLastVisiblePositionOK) {
        			// Report an idle scroll state through the hidden AbsListView method
        			try {
                		Method method = AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
                		method.setAccessible(true);
            			// 0 is SCROLL_STATE_IDLE.
            			method.invoke(this, 0);

                	} catch (Exception e) {
                		// A failed lookup or call is printed and swallowed; the result from super
                		// is still returned.
                		e.printStackTrace();
                	}
        		}
        	}
    	}
		return retVal;
	}
    
    
    private void initFlingListener() {
    	
    	LogUtils.debug("SocialStreamListView", "initFlingListener  enter");
		super.setOnScrollListener(this);

		// Decided once at construction; later touches read only this flag.
		flingEnabled = WhistleUtils.isApiLevelAtMost10();

		LogUtils.debug("SocialStreamListView", "initFlingListener  leave");
    }

    
    

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

    	if (scrollListener != null) {
    		scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    	}

    	this.firstVisibleItem = firstVisibleItem;
    	this.visibleItemCount = visibleItemCount;
    	this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

    	if (scrollListener != null) {
    		scrollListener.onScrollStateChanged(view, scrollState);
    	}

    	

    	
		MapListAdapter adapter;
		 
        ListAdapter adapter0 = this.getAdapter();
        
        if (adapter0 instanceof HeaderViewListAdapter) {
        	ListAdapter wrappedAdapter = ((HeaderViewListAdapter) adapter0).getWrappedAdapter();
        	if (wrappedAdapter instanceof MapListAdapter) {
        		adapter =  (MapListAdapter)wrappedAdapter;
        	} else {
        		String errorMsg = "adapter type is wrong. listAdapter is " + adapter0.getClass().getCanonicalName() + ", and WrappedAdapter is " + wrappedAdapter.getClass().getCanonicalName();
        		MapListAdapter.logError(errorMsg);
        		// Unlike the unsupported-adapter branch below, this branch carries on, so image
        		// loading still pauses or resumes and only the adapter calls are skipped.
        		adapter = null;
        	}
        } else if (adapter0 instanceof MapListAdapter) {
        	adapter = (MapListAdapter)adapter0;
        } else {
        	LogUtils.e("SocialStreamListView", "The type of this adapter is " + adapter0.getClass().getCanonicalName() + ", which is not supported in this class");
        	LogUtils.debug("mq", "SocialListView, scroll state change " + scrollState);
        	return;
        }
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            ImageLoaderUtils.pauseLoading();
        } else {
            ImageLoaderUtils.resumeLoading();
        }
        // The null checks cover the wrapped-adapter mismatch above.
        if (adapter != null && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			adapter.onScrollIdle();
            adapter.notifyDataSetChanged();
		}
        else if (adapter != null && (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == OnScrollListener.SCROLL_STATE_FLING)) {
        	adapter.onScrollStart();
        }
        
    	LogUtils.debug("mq", "SocialListView, scroll state change " + scrollState);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores a single outside listener; the view itself stays registered through
		// initFlingListener.
		scrollListener = l;
	}
	
	

}
