/*
 * Reports each size change of this layout to up to two optional listeners, passing only the new
 * and old heights. A change of width alone still triggers both calls, with equal heights.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeRelativeLayout extends RelativeLayout {

	public OnSizeChangedListener sizeChangedListener;

	public interface OnSizeChangedListener {
		public void onSizeChanged2(int h, int oldh);
	}

	/** The program's form of the listener: also given the new and the old height. */
	public OnResizeListener resizeListener;

	public interface OnResizeListener {
		void onResize(int h, int oldh);
	}

	public ResizeRelativeLayout(Context context) {
		super(context);
	}

	public ResizeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The older listener is called first. Both are plain public fields, and setting one to
		// null stops its callbacks. On the first layout oldh is 0, so listeners first see a change
		// from 0.
		if (sizeChangedListener != null) {
			sizeChangedListener.onSizeChanged2(h, oldh);
		}
		if (resizeListener != null) {
			resizeListener.onResize(h, oldh);
		}
	}
	
}
