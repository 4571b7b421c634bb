/*
 * A GridView that stays registered as its own scroll listener, forwards each scroll event to a
 * listener set from outside, and then reacts to scroll state changes. Flinging pauses image
 * loading and any other state resumes it. Going idle tells the adapter and redraws it, while touch
 * scrolling or flinging tells it that scrolling has started. These steps run only for a
 * MapListAdapter, used directly or wrapped in a HeaderViewListAdapter, or for a
 * GridMapListAdapter; any other adapter skips them.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;



public class SocialStreamGridView extends GridView implements AbsListView.OnScrollListener
{
	private android.widget.AbsListView.OnScrollListener scrollListener = null;
    private int firstVisibleItem = 0;
    private int visibleItemCount = 8;
    

    
    public SocialStreamGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initFlingListener();

		WhistleUtils.doNothing();
	}
    
    public SocialStreamGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initFlingListener();

		WhistleUtils.doNothing();
	}
    
    private void initFlingListener() {
    	LogUtils.debug("AnanGridView", "initFlingListener  enter");
		// Calls the superclass setter because this class's own override only stores the caller's
		// listener; this keeps the view itself receiving scroll events.
		super.setOnScrollListener(this);


		LogUtils.debug("AnanGridView", "initFlingListener  leave");
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

    	// The outside listener runs first, before the visible range is stored.
    	if (scrollListener != null) {
    		scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    	}

    	this.firstVisibleItem = firstVisibleItem;
    	this.visibleItemCount = visibleItemCount;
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
        		adapter = null;
        		// Returns before touching image loading, so an unsupported wrapped adapter leaves
        		// loading paused or running as it was.
        		return;
        	}
        } else if (adapter0 instanceof MapListAdapter) {
        	adapter = (MapListAdapter)adapter0;
        } else if (adapter0 instanceof GridMapListAdapter) {
        	adapter = (GridMapListAdapter) adapter0;
        } else {
        	LogUtils.e("AnanGridView", "The type of this adapter is " + adapter0.getClass().getCanonicalName() + ", which is not supported in this class");
        	return ;
        }

        if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            ImageLoaderUtils.pauseLoading();
        } else {
            ImageLoaderUtils.resumeLoading();
        }
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			adapter.onScrollIdle();
            // Runs after onScrollIdle so the grid redraws after the idle callback.
            adapter.notifyDataSetChanged();
		}
        else if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL||scrollState == OnScrollListener.SCROLL_STATE_FLING)
        {
        	adapter.onScrollStart();
        }
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Replaces rather than adds: only one outside listener is kept, and passing null removes
		// it.
		scrollListener = l;
	}
	
    

}
