/*
 * Wraps one scrollable child, an AdapterView or a ScrollView, between a header added in the
 * constructor and a footer added after inflation. Vertical drags past the list's edge become
 * pull-to-refresh and pull-to-load gestures. onInterceptTouchEvent decides from the child's scroll
 * position whether to take a drag and records its direction. onTouchEvent then moves the header or
 * footer by changing its top margin, damped to 0.3 of the finger travel, and on release either
 * pins it in a refreshing or loading state or springs it back. The two handlers share headerState,
 * footerState, lastY and pullDirection.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirarix.whistle.R;

import java.text.SimpleDateFormat;

public class PullToRefreshView extends LinearLayout {
	// 下拉刷新状态
	private static final int HEADER_STATE_DROP_DOWN_REFRESH = 2;
	private static final int HEADER_STATE_RELEASE_REFRESH = 3;
	/**
	 * Shares the value 4 with FOOTER_STATE_LOADING, but each constant is compared only against its
	 * own state field.
	 */
	private static final int HEADER_STATE_REFRESHING = 4;

	// 上拉加载状态
	private static final int FOOTER_STATE_LOADING = 4;

	// 拉动方向 0:向上
	private static final int PULL_DIRECTION_UP = 0;
	private static final int PULL_DIRECTION_DOWN = 1;

	private ScrollView scrollView;
	private AdapterView<?> adapterView;
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	/**
	 * Raw screen Y of the last handled event. It is set on ACTION_DOWN during interception and on
	 * each move in onTouchEvent.
	 */
	private int lastY;
	private int headerHeight;
	SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy/MM/dd/ HH:mm:ss");

	private View headerView;
	private ImageView headerImage;
	private TextView headerText;
	private TextView headerUpdatedAt;
	private ProgressBar headerProgress;
	private int headerState;

	private View footerView;
	private ImageView footerImage;
	private TextView footerText;
	private ProgressBar footerProgress;
	private int footerHeight;
	private int footerState;

	/**
	 * Fraction of finger travel applied to the header or footer margin: a 100px drag moves it
	 * 30px.
	 */
	private float dampingRatio = 0.3f;
	private LayoutInflater inflater;
	private int pullDirection;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		flipUpAnimation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(250);
		flipDownAnimation.setFillAfter(true);

		inflater = LayoutInflater.from(getContext());
		// headView
		headerView = inflater.inflate(R.layout.refresh_header, this, false);
		headerImage = (ImageView) headerView
				.findViewById(R.id.pull_to_refresh_image);
		headerText = (TextView) headerView
				.findViewById(R.id.pull_to_refresh_text);
		headerUpdatedAt = (TextView) headerView
				.findViewById(R.id.pull_to_refresh_updated_at);
		headerProgress = (ProgressBar) headerView
				.findViewById(R.id.pull_to_refresh_progress);
		// Measured by hand because the height is needed now, before any layout pass, to hide the
		// header with a negative top margin of that size.
		measureChild(headerView);
		headerHeight = headerView.getMeasuredHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				headerHeight);
		// A 60px header gets topMargin -60 and sits fully above the top edge. It is added at index
		// 0, ahead of the XML children.
		lp.topMargin = -(headerHeight);
		addView(headerView, lp);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// footView
		footerView = inflater.inflate(R.layout.refresh_footer, this, false);
		footerImage = (ImageView) footerView
				.findViewById(R.id.pull_to_load_image);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.pull_to_load_progress);
		measureChild(footerView);
		footerHeight = footerView.getMeasuredHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				footerHeight);
		footerView.setVisibility(View.GONE);
		addView(footerView, lp);
		findScrollableChild();
	}

	private void findScrollableChild() {
		int index = getChildCount();
		// The header, at least one XML child and the footer make three, so a layout with no XML
		// child fails here.
		if (index < 3) {
			throw new IllegalArgumentException(
					"this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
		}

		// The last child is the footer and is skipped. If several scrollable children exist, the
		// last one of each kind wins.
		for (int i = 0; i < index - 1; i++) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) view;
			}
			if (view instanceof ScrollView) {
				scrollView = (ScrollView) view;
			}
		}
		if (adapterView == null && scrollView == null) {
			throw new IllegalArgumentException(
					"must contain a AdapterView or ScrollView in this layout!");
		}
	}

	/**
	 * A static overload, not ViewGroup's measureChild. Width is measured with an unspecified
	 * parent spec. A positive fixed height is used exactly; otherwise the height is left
	 * unspecified, so the content decides it.
	 */
	private static void measureChild(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - lastY;
			// Moves of 13px or less are left to the child. Beyond that, the 13px slop is taken
			// off, so a 20px drag counts as 7; only the sign is used below.
			if (Math.abs(deltaY) > 13) {
				deltaY -= deltaY > 0 ? 13 : -13;
				// No drag is taken while either a refresh or a load is in progress.
				boolean isRefreshing = headerState == HEADER_STATE_REFRESHING
						|| footerState == FOOTER_STATE_LOADING;
				if (isRefreshing) {
					break;
				}
				if (adapterView != null) {
					if (deltaY > 0) {
						View child = adapterView.getChildAt(0);
						// With no rows shown there is nothing to measure, so the drag is not
						// taken.
						if (child == null) {
							break;
						}
						// 如果AdapterView已经处理顶部
						if (adapterView.getFirstVisiblePosition() == 0
								&& child.getTop() == 0) {
							intercepted = true;
							pullDirection = PULL_DIRECTION_DOWN;
							break;
						}
						int top = child.getTop();
						int padding = adapterView.getPaddingTop();
						if (adapterView.getFirstVisiblePosition() == 0
								&& Math.abs(top - padding) <= 8) {
							intercepted = true;
							pullDirection = PULL_DIRECTION_DOWN;
							break;
						}
					} else if (deltaY < 0) {
						break;
					}
				}
				if (scrollView != null) {
					View child = scrollView.getChildAt(0);
					// A ScrollView takes a downward drag at scroll position 0. It takes an upward
					// one once its content fits within this view's height plus the scroll
					// position: content 1500, height 800 and scrollY 700 give 1500 ≤ 1500.
					if (deltaY > 0 && scrollView.getScrollY() == 0) {
						intercepted = true;
						pullDirection = PULL_DIRECTION_DOWN;
					} else if (deltaY < 0
							&& child.getMeasuredHeight() <= getHeight()
									+ scrollView.getScrollY()) {
						intercepted = true;
						pullDirection = PULL_DIRECTION_UP;
					}
				}
			}
			break;
		default:
			break;
		}
		// Returning true hands the rest of the gesture to onTouchEvent.
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		int topMargin = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// On the first move handled here, lastY still holds the ACTION_DOWN position, so that
			// move's delta includes the 13px slop.
			int deltaY = y - lastY;
			if (pullDirection == PULL_DIRECTION_DOWN) {
				LayoutParams layoutParams = (LayoutParams) headerView
						.getLayoutParams();
				topMargin = layoutParams.topMargin;
				// The compound assignment truncates toward zero: a margin of -60 with delta 7
				// gives -60 + 2.1 = -57.9, stored as -57.
				topMargin += (deltaY * dampingRatio);
				layoutParams.topMargin = topMargin;
				headerView.setLayoutParams(layoutParams);
				invalidate();
				// Crossing margin 0 flips the arrow and switches to the release prompt. The state
				// check stops this repeating on later moves past 0.
				if (topMargin >= 0 && headerState != HEADER_STATE_RELEASE_REFRESH) {
					headerText.setText(R.string.release_to_refresh);
					headerUpdatedAt.setVisibility(View.VISIBLE);
					headerImage.clearAnimation();
					headerImage.startAnimation(flipUpAnimation);
					headerState = HEADER_STATE_RELEASE_REFRESH;
				} else if (topMargin < 0 && topMargin > -headerHeight){
					headerImage.clearAnimation();
					headerImage.startAnimation(flipUpAnimation);
					headerText.setText(R.string.drop_down_to_refresh);
					headerState = HEADER_STATE_DROP_DOWN_REFRESH;
				}
			} else if (pullDirection == PULL_DIRECTION_UP) {
				// The footer's margin follows the same damping, with no state changes while
				// dragging.
				setFooterTopMargin(((LayoutParams) footerView.getLayoutParams()).topMargin + (int) (deltaY * dampingRatio));
			}
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			LayoutParams layoutParams = (LayoutParams) headerView.getLayoutParams();
			topMargin = layoutParams.topMargin;
			layoutParams = (LayoutParams) footerView.getLayoutParams();
			// The footer's top margin stands in as the pull-up distance.
			int bottomMargin = layoutParams.topMargin;
			if (pullDirection == PULL_DIRECTION_DOWN) {
				// If released with the header fully shown, it is pinned at margin 0 and the arrow
				// is swapped for the progress bar. Otherwise it goes back to -headerHeight.
				if (topMargin >= 0) {
					headerState = HEADER_STATE_REFRESHING;
					setHeaderTopMargin(0);
					headerImage.setVisibility(View.GONE);
					headerImage.clearAnimation();
					headerImage.setImageDrawable(null);
					headerProgress.setVisibility(View.VISIBLE);
					headerText.setText(R.string.refreshing);
				} else {
					setHeaderTopMargin(-headerHeight);
				}
			} else if (pullDirection == PULL_DIRECTION_UP) {
				// The load threshold is the average of the two heights. A 60px header and a 50px
				// footer give 55, so an upward drag of roughly 184px (-55 after damping) starts
				// loading, and the footer is pinned at -55.
				int refreshloadHeight = (headerHeight + footerHeight) / 2;
				if (Math.abs(bottomMargin) >= refreshloadHeight) {
					footerState = FOOTER_STATE_LOADING;
					setFooterTopMargin(-refreshloadHeight);
					footerImage.setVisibility(View.GONE);
					footerImage.clearAnimation();
					footerImage.setImageDrawable(null);
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText(R.string.loading_dialog_init_msg);
				} else {
					setFooterTopMargin(0);
				}
			}
			break;
		default:
			break;
		}
		// The return value comes from LinearLayout's own handling.
		return super.onTouchEvent(event);
	}
	
	/**
	 * Reassigning the params makes the new margin take effect at the next layout.
	 */
	private void setHeaderTopMargin(int topMargin) {
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		lp.topMargin = topMargin;
		headerView.setLayoutParams(lp);
		invalidate();
	}

	
	private void setFooterTopMargin(int topMargin) {
		LayoutParams lp = (LayoutParams) footerView.getLayoutParams();
		lp.topMargin = topMargin;
		footerView.setLayoutParams(lp);
		invalidate();
	}
	
}
