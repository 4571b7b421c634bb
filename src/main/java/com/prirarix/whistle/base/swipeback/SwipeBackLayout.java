/*
 * FrameLayout that uses a ViewDragHelper to let the user drag contentView to the right, but only
 * when the touch starts at the left edge. On release, the content settles either fully off screen
 * or back at 0, and computeScroll drives that animation frame by frame. When the content reaches
 * the full width, every SwipeListener is told. The drag offset is stored in contentLeft, so a
 * layout pass does not snap the content back.
 */
package com.prirarix.whistle.base.swipeback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Holds the window content of a swipe-back screen. Dragging the content from the left edge past
 * half of its width slides it out and tells the listeners.
 */
public class SwipeBackLayout extends FrameLayout {

	public interface SwipeListener {
		void onSwipedBack();
	}

	public Activity activity;
	/**
	 * Must be set before swiping works; while it is null, touches go to the normal FrameLayout
	 * handling.
	 */
	public View contentView;
	public List<SwipeListener> swipeListeners;
	public boolean swipeEnabled = true;

	private final ViewDragHelper dragHelper;
	/**
	 * The last left position reported by the drag helper; 0 means not dragged.
	 */
	private int contentLeft;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, new DragCallback());
		// Only drags that begin at the left edge are tracked.
		dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!swipeEnabled || contentView == null) {
			return super.onInterceptTouchEvent(ev);
		}
		// The helper takes over the gesture once an edge drag has been recognised.
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!swipeEnabled || contentView == null) {
			return super.onTouchEvent(event);
		}
		dragHelper.processTouchEvent(event);
		// Returns true so this view keeps getting the rest of the gesture's events.
		return true;
	}

	@Override
	public void computeScroll() {
		// Moves the settling content one step per frame and schedules the next frame while it
		// still moves.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// super.onLayout puts the child back at 0; offsetting by the difference restores the drag
		// position, e.g. contentLeft 300 and getLeft 0 gives an offset of 300.
		if (contentView != null && contentLeft != 0) {
			contentView.offsetLeftAndRight(contentLeft - contentView.getLeft());
		}
	}

	private final class DragCallback extends ViewDragHelper.Callback {
		private boolean edgeTouched;

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only the content can be captured, and only by a pointer that touched the left edge.
			return child == contentView && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
		}

		@Override
		public void onEdgeTouched(int edgeFlags, int pointerId) {
			edgeTouched = true;
		}

		@Override
		public void onEdgeDragStarted(int edgeFlags, int pointerId) {
			dragHelper.captureChildView(contentView, pointerId);
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// A nonzero range tells the helper the content can move horizontally; the full width
			// is the most it can travel.
			return getWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Keeps the content between 0 and the width; with width 1080, left -50 becomes 0 and
			// 1200 becomes 1080.
			return Math.min(getWidth(), Math.max(0, left));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			contentLeft = left;
			// Listeners are called only when the content has reached the full width, that is, when
			// it is completely off screen.
			if (left >= getWidth() && swipeListeners != null) {
				for (SwipeListener listener : swipeListeners) {
					listener.onSwipedBack();
				}
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			edgeTouched = false;
			// && binds before ||: with width 1080, left 600 goes to 1080; left 200 with xvel 500
			// goes to 1080; left 200 with xvel -100 goes back to 0.
			int left = releasedChild.getLeft() > getWidth() / 2 || xvel > 0 && releasedChild.getLeft() > 0 ? getWidth() : 0;
			dragHelper.settleCapturedViewAt(left, 0);
			// Triggers computeScroll so the settle animation starts.
			invalidate();
		}
	}
}
