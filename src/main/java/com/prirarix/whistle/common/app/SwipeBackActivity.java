/*
 * Wraps an activity's content in a SwipeBackLayout so the screen can be dragged away. onCreate
 * makes the window background transparent, inflates the layout and registers a SwipeHelperListener
 * on it. onPostCreate runs after the content view exists. It moves the decor's first child into
 * the layout and puts the layout back into the decor in that child's place. findViewById falls
 * back to searching the layout when the normal lookup finds nothing.
 */
package com.prirarix.whistle.common.app;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirarix.baselib.view.BasePresenter;
import com.prirarix.baselib.view.BaseView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.base.swipeback.SwipeBackHelper;
import com.prirarix.whistle.base.swipeback.SwipeBackLayout;
import com.prirarix.whistle.base.swipeback.SwipeHelperListener;

import java.util.ArrayList;

public class SwipeBackActivity<V extends BaseView, T extends BasePresenter<V>> extends IphoneTitleBarActivity<V, T> {

	private SwipeBackHelper swipeHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeHelper = new SwipeBackHelper(this);
		SwipeBackHelper helper = swipeHelper;
		// Color 0 is fully transparent, so neither the window nor the decor paints a background
		// behind the content.
		helper.activity.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		helper.activity.getWindow().getDecorView().setBackgroundDrawable(null);
		helper.layout = (SwipeBackLayout) LayoutInflater.from(helper.activity).inflate(R.layout.swipeback_layout, null);
		SwipeBackLayout layout = helper.layout;
		SwipeHelperListener listener = new SwipeHelperListener(helper);
		// The listener list is created on first registration.
		if (layout.swipeListeners == null) {
			layout.swipeListeners = new ArrayList<>();
		}
		layout.swipeListeners.add(listener);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		SwipeBackHelper helper = swipeHelper;
		SwipeBackLayout layout = helper.layout;
		SwipeBackActivity activity = helper.activity;
		layout.activity = activity;
		// Reads the theme's windowBackground resource id, which is 0 if it is unset. The moved
		// content then paints the background that the window no longer draws.
		TypedArray array = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
		int background = array.getResourceId(0, 0);
		array.recycle();
		// Move the window content into the swipe-back layout
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
		decorChild.setBackgroundResource(background);
		// The child must leave the decor before it joins the layout, because a view can have only
		// one parent.
		decor.removeView(decorChild);
		layout.addView(decorChild);
		layout.contentView = decorChild;
		decor.addView(layout);
	}
	
	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		// The layout is searched only when the normal lookup returns null. Before onCreate creates
		// the helper, that null is returned unchanged.
		if (v == null && swipeHelper != null) {
			if (swipeHelper.layout != null)
				return swipeHelper.layout.findViewById(id);
			return null;
		}
		return v;
	}
	
	/**
	 * Enables or disables swiping back on the layout.
	 * @param enable
	 */
	public final void setSwipeBackEnabled(boolean enable) {
		// Throws NullPointerException if called before onCreate has created the helper.
		swipeHelper.layout.swipeEnabled = enable;
	}
	
	/**
	 * return false by default if not override
	 * @return false
	 */
	protected boolean isSwipeBackEnabled() {
		return false;
	}
	
}
