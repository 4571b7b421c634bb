/*
 * Extends ExpandableListView with three behaviours: a pull-to-refresh header, a pinned group
 * header that follows scrolling, and scroll-driven hooks for image loading and loading more. The
 * constructor registers the class as its own scroll listener and group-click listener. Scroll
 * callbacks are forwarded to the listener set through setOnScrollListener. onScroll and onLayout
 * read the group and child at the first visible row, ask the PinnedHeaderAdapter for a state, and
 * update headerShown and the pinned view's top margin; dispatchDraw turns headerShown into
 * visibility. onTouchEvent first handles taps on the pinned header, then, when pullEnabled is set,
 * moves refreshState by drag distance, and updateHeaderState redraws the pull header for each
 * state.
 */
package com.prirarix.whistle.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import com.prirarix.whistle.common.widget.PinnedHeaderAdapter;

/**
 * The adapter given to setAdapter must implement both ExpandableListAdapter and
 * PinnedHeaderAdapter, because setAdapter casts it to one and updateHeaderForPosition casts it
 * back to the other.
 */
public class AnanListView extends ExpandableListView implements View.OnClickListener,
        android.widget.AbsListView.OnScrollListener, android.widget.ExpandableListView.OnGroupClickListener {

    private Context appContext;
    private LayoutInflater inflater;
    private Context appResContext;
    /**
     * Gate for loadMore, checked both when scrolling stops at the last row and on click; false by
     * default.
     */
    private boolean loadMoreEnabled;
    /**
     * True when every row fits on screen, as computed in onScroll; it blocks load-more at the
     * bottom.
     */
    private boolean allVisible;
    private String dateTimeFormat;
    /**
     * The caller's listener. The list stays registered with the superclass itself and relays each
     * scroll callback here first, so replacing this listener never detaches the internal handling.
     */
    private android.widget.AbsListView.OnScrollListener userScrollListener;
    private int previousFirstVisible;
    private int previousVisibleCount;
    /**
     * The adapter passed to setAdapter, seen through its pinned-header interface; it is null until
     * setAdapter runs, and onGroupClick needs it to be set.
     */
    private PinnedHeaderAdapter groupAdapter;
    /**
     * Floating group header drawn over the list. All pin logic is skipped while it is null, and
     * its layout params must be RelativeLayout.LayoutParams for setHeaderTopMargin.
     */
    private View headerView;
    /**
     * Wanted visibility of headerView, computed during scroll or layout and applied in
     * dispatchDraw.
     */
    private boolean headerShown;
    public boolean interceptTouch;
    private boolean refreshEnabled;
    /**
     * Measured size of headerView from onMeasure; a touch inside this top-left box counts as a
     * touch on the pinned header.
     */
    private int headerPinWidth;
    private int headerPinHeight;
    private int previousTotalCount;
    /**
     * Down point of the current gesture on the pinned header. Up and cancel reset it to 0, and 0
     * means nothing is recorded, which the move branch uses to fill it in late.
     */
    private int downX;
    private int downY;
    private boolean flingEnabled;
    /**
     * Child state from the previous layout. It starts at -1 so the first layout with an adapter
     * resets the pinned header's margin.
     */
    private int lastHeaderState;

    /**
     * Headers added through the one-argument addHeaderView, in insertion order; the
     * pull-to-refresh header is not in it.
     */
    private LinkedList<View> headerViews;
    private LinearLayout headerLayout;
    private ImageView arrowImage;
    private ImageView progressImage;
    AnimationDrawable progressAnimation;
    private TextView tipsText;
    private TextView lastUpdatedText;
    /**
     * Measured height of the pull header. A top padding of minus this value hides it fully, and
     * the drag threshold is offset by it.
     */
    private int headerContentHeight;
    private int headerContentWidth;
    /**
     * True once a drag has begun with the first row visible; startY then holds the y where it
     * began, and both are reset on finger up.
     */
    private boolean dragStarted;
    private int startY;
    /**
     * Set when the drag crosses into the release state, so that dropping back to state 1 plays the
     * rotate-down animation once.
     */
    private boolean arrowFlipped;
    private RotateAnimation rotateUpAnimation;
    private RotateAnimation rotateDownAnimation;
    /**
     * Pull-to-refresh state: 0 release-to-refresh, 1 pulling, 2 refreshing, 3 idle with the header
     * hidden; in state 2 or 4, drag handling is frozen.
     */
    private int refreshState;
    /**
     * Adapter position of the first visible row from onScroll. A drag may start only when it is 0,
     * which is the pull header row at the top.
     */
    private int firstVisibleItem;
    /**
     * Off by default. While it is false, onTouchEvent passes events straight to the superclass
     * after the pinned-header handling.
     */
    private boolean pullEnabled;

    public AnanListView(Context context, AttributeSet attrs) {
        // The view and every inflation below use the application context rather than the caller's
        // context.
        super(context.getApplicationContext(), attrs);
        dateTimeFormat = "MM-dd HH:mm";
        userScrollListener = null;
        previousFirstVisible = 0;
        previousVisibleCount = 8;
        interceptTouch = false;
        refreshEnabled = true;
        previousTotalCount = -1;
        flingEnabled = false;
        lastHeaderState = -1;
        appContext = context.getApplicationContext();
        Context context1 = context.getApplicationContext();
        inflater = LayoutInflater.from(context1);
        appResContext = context1;
        headerViews = new LinkedList<View>();
        headerLayout = (LinearLayout)View.inflate(appResContext, R.layout.talk_head_view, null);
        arrowImage = (ImageView)headerLayout.findViewById(R.id.talk_head_arrowImageView);
        arrowImage.setMinimumWidth(70);
        arrowImage.setMinimumHeight(50);
        progressImage = (ImageView)headerLayout.findViewById(R.id.talk_head_progressBar);
        progressAnimation = (AnimationDrawable)progressImage.getDrawable();
        tipsText = (TextView)headerLayout.findViewById(R.id.talk_head_tipsTextView);
        lastUpdatedText = (TextView)headerLayout.findViewById(R.id.talk_head_lastUpdatedTextView);
        LinearLayout head = headerLayout;

        // Measure the pull header before it is attached, so its natural height is known before any
        // layout pass. Height is unconstrained unless the layout params give a fixed size. The
        // fallback params are match-parent width and wrap-content height.
        android.view.ViewGroup.LayoutParams layoutparams = head.getLayoutParams();
        if (layoutparams == null)
            layoutparams = new android.view.ViewGroup.LayoutParams(-1, -2);
        int i = ViewGroup.getChildMeasureSpec(0, 0, layoutparams.width);
        int j = layoutparams.height;
        int k;
        if (j > 0)
            k = android.view.View.MeasureSpec.makeMeasureSpec(j,
                    android.view.View.MeasureSpec.EXACTLY);
        else
            k = android.view.View.MeasureSpec.makeMeasureSpec(0,
                    android.view.View.MeasureSpec.UNSPECIFIED);
        head.measure(i, k);
        headerContentHeight = headerLayout.getMeasuredHeight();
        headerContentWidth = headerLayout.getMeasuredWidth();
        // A negative top padding equal to the header's height pushes it fully above the list's top
        // edge; pulling later raises this padding toward 0.
        headerLayout.setPadding(0, headerContentHeight * -1, 0, 0);
        // 把headerLayout加入到当前ListView的Head中
        addHeaderView(headerLayout, null, false);
        // The arrow turns up over 250 ms when the pull passes the release threshold and back down
        // over 200 ms; fillAfter keeps the final angle after each animation ends.
        rotateUpAnimation = new RotateAnimation(0.0F, -180F,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.5F,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.5F);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250L);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180F, 0.0F,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.5F,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.5F);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(200L);
        rotateDownAnimation.setFillAfter(true);
        // Start idle, with the header hidden.
        refreshState = 3;
        pullEnabled = false;
        useSuperTouch = false;
        setOnGroupClickListener(this);
        LogUtils.d("mq", "initFlingListener  enter");
        // Register with the superclass directly, because the overridden setOnScrollListener only
        // stores the caller's listener.
        super.setOnScrollListener(this);
        flingEnabled = WhistleUtils.isApiLevelAtMost10();
        LogUtils.d("mq", "initFlingListener  leave");
        // 设置成true之后, ListView子项中的可点击元素才有反应
        setItemsCanFocus(true);
        WhistleUtils.doNothing();
    }

    /**
     * Relays the new state to the caller's listener. It then finds the CrowdListAdapter behind
     * whatever getAdapter returns, to pause image loading during a fling and to flag scrolling on
     * it. Last, it calls loadMore when scrolling stops at the last row.
     */
    public void onScrollStateChanged(android.widget.AbsListView view, int scrollState)
    {
        if(userScrollListener != null)
            userScrollListener.onScrollStateChanged(view, scrollState);
        android.widget.ListAdapter listAdapter = getAdapter();
        // The labeled block lets an unsupported or unresolved adapter skip the image and
        // scroll-flag work, while the load-more check after the block still runs.
        adapterCheck:
        {
            CrowdListAdapter crowdadapter;
            // Header views wrap the real adapter in a HeaderViewListAdapter. For an expandable
            // list, the wrapped object is the platform's connector class, whose declared
            // getAdapter method is called by reflection and its result cast to CrowdListAdapter.
            if(listAdapter instanceof HeaderViewListAdapter)
            {
                android.widget.HeaderViewListAdapter headeradapter = (android.widget.HeaderViewListAdapter)listAdapter;
                Object headerAdapterObj = headeradapter.getWrappedAdapter();
                if (headerAdapterObj instanceof CrowdListAdapter) {
                    crowdadapter = (CrowdListAdapter) headerAdapterObj;
                } else if ((headerAdapterObj.getClass().getName().equals("android.widget.ExpandableListConnector"))) {
                    try {
                        @SuppressWarnings("rawtypes")
                        Class elc = headerAdapterObj.getClass();
                        @SuppressWarnings("unchecked")
                        Method getAdapter = elc.getDeclaredMethod("getAdapter");
                        getAdapter.setAccessible(true);
                        crowdadapter = (CrowdListAdapter) getAdapter.invoke(headerAdapterObj);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                        crowdadapter = null;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        crowdadapter = null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        crowdadapter = null;
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        crowdadapter = null;
                    }
                } else {
                    // A wrapped adapter of any other type stops everything with an exception,
                    // whereas an unwrapped one of another type is only logged.
                    throw new RuntimeException("adapter type is wrong. listAdapter is " + listAdapter.getClass().getCanonicalName() +", and WrappedAdapter is " + headerAdapterObj.getClass().getCanonicalName());
                }
            } else if (listAdapter instanceof CrowdListAdapter) {
                crowdadapter = (CrowdListAdapter) listAdapter;
            } else if ((listAdapter.getClass().getName().equals("android.widget.ExpandableListConnector"))) {
                try {
                    @SuppressWarnings("rawtypes")
                    Class elc = listAdapter.getClass();
                    @SuppressWarnings("unchecked")
                    Method getAdapter = elc.getDeclaredMethod("getAdapter");
                    getAdapter.setAccessible(true);
                    crowdadapter = (CrowdListAdapter) getAdapter.invoke(listAdapter);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    crowdadapter = null;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    crowdadapter = null;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    crowdadapter = null;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    crowdadapter = null;
                }
            } else {
                LogUtils.e("AnanListView", "The type of this adapter is " + listAdapter.getClass().getCanonicalName() + ", which is not supported in this class");
                break adapterCheck;
            }
            if (crowdadapter == null)
                break adapterCheck;
            // A fling (2) pauses image loading; idle (0) and touch scrolling (1) resume it.
            if (scrollState == android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                ImageLoaderUtils.pauseLoading();
            } else {
                ImageLoaderUtils.resumeLoading();
            }
            // On idle the flag is cleared and notifyDataSetChanged rebinds the rows with it false.
            // Touch scroll (1) and fling (2) only set the flag, with no rebind.
            if(scrollState == 0)
            {
                crowdadapter.isScrolling = false;
                crowdadapter.notifyDataSetChanged();
            } else
            if(scrollState == 2 || scrollState == 1)
                crowdadapter.isScrolling = true;
            // On older API levels a fling also schedules DelayedScrollTask 100 ms later. It uses a
            // main-looper handler that is created on first use and then reused.
            if(scrollState == 2 && WhistleUtils.isApiLevelAtMost11()) {
                if (this.handler == null) {
                    this.handler = new Handler(Looper.getMainLooper());
                }
                handler.postDelayed(new DelayedScrollTask(this), 100);
            }
        }
        // Load more only when scrolling stops with the last adapter position visible, the list
        // does not already fit on screen, and loading more is enabled. For example, with 20 items,
        // an idle state and last visible position 19 pass the first two checks.
        if (scrollState == 0 && view.getLastVisiblePosition() == view.getCount()-1
                && !allVisible && loadMoreEnabled)
            loadMore();
        LogUtils.d("mq", "AnanListView, crowd list scroll state change "+scrollState);
    }

    /**
     * Replaces only the caller-facing listener; the list stays the superclass's listener as set in
     * the constructor, and passing null just stops the relaying.
     */
    public void setOnScrollListener(android.widget.AbsListView.OnScrollListener onscrolllistener)
    {
        userScrollListener = onscrolllistener;
    }

    /**
     * Records the group as expanded (1) in the pinned adapter and selects it before expanding. On
     * API 14 and above the two-argument overload expands it with animation; below that, the plain
     * superclass version runs.
     */
    @TargetApi(14)
	public boolean expandGroup(int groupPos) {
        boolean flag = false;
        if (groupAdapter != null) {
            groupAdapter.setGroupExpanded(groupPos, 1);
        }
        setSelectedGroup(groupPos);
        if (android.os.Build.VERSION.SDK_INT >= 14)
            flag = expandGroup(groupPos, true);
        else
            flag = super.expandGroup(groupPos);
        return flag;
    }

    /**
     * Mirror of expandGroup: records state 0 in the pinned adapter, selects the group, then
     * collapses it through the superclass.
     */
    public boolean collapseGroup(int groupPos) {
        if (groupAdapter != null) {
            groupAdapter.setGroupExpanded(groupPos, 0);
        }
        setSelectedGroup(groupPos);
        return super.collapseGroup(groupPos);
    }

    /**
     * Contract the list's adapter must also meet. The callers read getGroupState as 1 for expanded
     * and 0 for collapsed. They read getChildState as 0 to hide the pinned header, 1 to show it
     * bound to the group, and 2 to show it pushed up by the next group. setGroupExpanded takes the
     * same 1 or 0 values.
     */
    public static abstract interface PinnedHeaderAdapter {
        public abstract int getGroupState(int i);

        public abstract int getChildState(int i, int j);

        public abstract void bindHeaderView(View view, int i);
        public abstract void setGroupExpanded(int i, int j);
    }

    /**
     * Works in two stages. While the pinned header is shown, a down inside its box is consumed,
     * and an up there counts as a tap that toggles the first visible group. Other events then go
     * to the pull-to-refresh state machine or straight to the superclass.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean flag = true;
        // 这里是对用户添加的headerView的操作
        if(headerShown)
        {
            // Action codes are the MotionEvent constants: 0 down, 1 up, 2 move, 3 cancel.
            switch (motionEvent.getAction()) {
            case 0:
            {
                downX = (int) motionEvent.getX();
                downY = (int) motionEvent.getY();
                // A down inside the pinned header's box is consumed, so the list underneath does
                // not start a press or scroll from it.
                if (downX <= headerPinWidth && downY <= headerPinHeight) {
                    return flag;
                }
                break;
            }
          case 1: // '\001'
            float f = motionEvent.getX();
            float f1 = motionEvent.getY();
            float f2 = Math.abs(f - (float)downX);
            float f3 = Math.abs(f1 - (float)downY);
            downX = 0;
            downY = 0;
            double d = WhistleUtils.getDisplayDensity(appContext);
            // A tap counts only if the finger lifts inside the header box after moving at most 16
            // dp, compared as squared distances. At density 2 the limit is 256 × 4 = 1024. A move
            // of 20 px in x and 20 px in y (800) still toggles; 30 and 20 (1300) does not.
            if(f <= (float)headerPinWidth && f1 <= (float)headerPinHeight && (f2 * f2 + f3 * f3) <= 256D * d * d) // 画一个以startX,startY为相切点,半径为16dp的圆
            {
                if(headerView != null)
                {
                    // The pinned header shows the group of the first visible row, so that group is
                    // the one toggled. A group of -1 means the first row is not in any group, such
                    // as a header row.
                    long l1 = getExpandableListPosition(getFirstVisiblePosition());
                    int i = ExpandableListView.getPackedPositionGroup(l1);
                    if(i != -1)
                    {
                        int k = groupAdapter.getGroupState(i);
                        if(k == 1)
                        {
                            collapseGroup(i);
                        } else
                        {
                            expandGroup(i);
                        }
                    }
                }
                return flag;
            }
            break;

          case 2: // '\002'
                // When no down point is held (0 after an up or cancel), the first move records
                // one, so a later up can still measure travel.
                if (downX <= 0) {
                    downX = (int) motionEvent.getX();
                    downY = (int) motionEvent.getY();
                }
            break;

          case 3: // '\003'
                LogUtils.d("mqqqqq", "action cancel");
                downX = 0;
                downY = 0;
            break;

          default:
            break;
            }
        }
        boolean flag2;
        // useSuperTouch bypasses all pull-to-refresh handling; it is false after construction but
        // can be set from outside.
        if(useSuperTouch)
        {
            boolean flag3 = super.onTouchEvent(motionEvent);
            flag2 = flag3;
        } else
        if(pullEnabled)
        {
            switch(motionEvent.getAction())
            {
            default:
                break;

            case 0: // '\0'
                // A drag can start only while the pull header row is at the top of the list.
                if(firstVisibleItem == 0 && !dragStarted)
                {
                    dragStarted = true;
                    startY = (int)motionEvent.getY();
                }
                break;

            case 2: // '\002'
                // The drag distance is divided by 3 throughout, so the header follows the finger
                // at a third of its speed.
                int j = (int)motionEvent.getY();
                if(!dragStarted && firstVisibleItem == 0)
                {
                    dragStarted = true;
                    startY = j;
                }
                // No dragging while refreshing (2) or in state 4.
                if(refreshState != 2 && dragStarted && refreshState != 4)
                {
                    // In the release state, pulling back under the threshold returns to state 1,
                    // and moving to or above the start point hides the header again in state 3.
                    if(refreshState == 0)
                    {
                        setSelection(0);
                        if((j - startY) / 3 < headerContentHeight + 15 && j - startY > 0)
                        {
                            refreshState = 1;
                            updateHeaderState();
                        } else
                        if(j - startY <= 0)
                        {
                            refreshState = 3;
                            updateHeaderState();
                        }
                    }
                    if(refreshState == 1)
                    {
                        setSelection(0);
                        // With a header 60 px high, the threshold (j - startY) / 3 >= 75 is
                        // reached after 225 px of drag. That switches to release-to-refresh and
                        // arms the rotate-down animation for a later return to state 1.
                        if((j - startY) / 3 >= headerContentHeight + 15)
                        {
                            refreshState = 0;
                            arrowFlipped = true;
                            updateHeaderState();
                        } else
                        if(j - startY <= 0)
                        {
                            refreshState = 3;
                            updateHeaderState();
                        }
                    }
                    if(refreshState == 3 && j - startY > 0)
                    {
                        refreshState = 1;
                        updateHeaderState();
                    }
                    // Header padding tracks the drag. With a 60 px header and 90 px of drag, the
                    // padding is -60 + 30 = -30, so half the header shows. Both formulas compute
                    // the same value.
                    if(refreshState == 1)
                        headerLayout.setPadding(0, headerContentHeight * -1 + (j - startY) / 3, 0, 0);
                    if(refreshState == 0)
                        headerLayout.setPadding(0, (j - startY) / 3 - headerContentHeight, 0, 0);
                }
                break;

            // Finger up: an incomplete pull (state 1) falls back to idle, and a pull past the
            // threshold (state 0) starts refreshing; either way the drag flags reset.
            case 1: // '\001'
                LogUtils.d("mq", "resetByCancel");
                if(refreshState != 2 && refreshState != 4)
                {
                    if(refreshState == 1)
                    {
                        refreshState = 3;
                        updateHeaderState();
                    }
                    if(refreshState == 0)
                    {
                        refreshState = 2;
                        updateHeaderState();
                    }
                }
                dragStarted = false;
                arrowFlipped = false;
                break;
            }
            // The superclass still gets every event, so normal scrolling carries on during a pull.
            flag2 = super.onTouchEvent(motionEvent);
        } else
        {
            flag2 = super.onTouchEvent(motionEvent);
        }
        return flag2;
    }

    public void setAdapter(ExpandableListAdapter expandablelistadapter)
    {
        // The adapter must also implement PinnedHeaderAdapter, or the cast below fails with
        // ClassCastException after the superclass has already taken it.
        super.setAdapter(expandablelistadapter);
        groupAdapter = (PinnedHeaderAdapter)expandablelistadapter;
    }

    /**
     * Handles group clicks itself and always returns true, so the default expand or collapse does
     * not also run. It flips the recorded state and expands or collapses through the given list,
     * selecting the group only when expanding. A state other than 0 or 1 is consumed with no
     * change.
     */
    public boolean onGroupClick(ExpandableListView elistview, View view, int i, long l)
    {
        if(groupAdapter.getGroupState(i) == 0)
        {
            groupAdapter.setGroupExpanded(i, 1);
            elistview.expandGroup(i);
            elistview.setSelectedGroup(i);
        } else
        if(groupAdapter.getGroupState(i) == 1)
        {
            groupAdapter.setGroupExpanded(i, 0);
            elistview.collapseGroup(i);
        }
        return true;
    }

    /**
     * After the list measures itself, it measures the pinned header with the same specs and keeps
     * its size as the tap area used in onTouchEvent.
     */
    protected void onMeasure(int arg0, int arg1)
    {
        super.onMeasure(arg0, arg1);
        if(headerView != null)
        {
            measureChild(headerView, arg0, arg1);
            headerPinWidth = headerView.getMeasuredWidth();
            headerPinHeight = headerView.getMeasuredHeight();
        }
    }

    /**
     * After each layout, the pinned header is re-evaluated for the first visible row. If its child
     * state differs from the previous layout's, the top margin is reset to 0 first, so a push-up
     * offset from an earlier state is not carried over.
     */
    protected void onLayout(boolean flag, int l, int t, int r, int b)
    {
        super.onLayout(flag, l, t, r, b);
        if(groupAdapter != null)
        {
            long l1 = getExpandableListPosition(getFirstVisiblePosition());
            int i = ExpandableListView.getPackedPositionGroup(l1);
            int j = ExpandableListView.getPackedPositionChild(l1);
            // For a header row the packed group and child are -1, and they are passed to the
            // adapter as they are.
            int k = groupAdapter.getChildState(i, j);
            if(headerView != null && groupAdapter != null && k != lastHeaderState)
            {
                lastHeaderState = k;
                setHeaderTopMargin(0);
            }
            updateHeaderForPosition(i, j);
        }
    }

    // 动态设置topMargin, 用于实现列表到顶时, 头部向上移动的效果
    private void setHeaderTopMargin(int topMargin) {
        // Moves the pinned header by its top margin. The cast requires headerView to sit in a
        // RelativeLayout, and setLayoutParams requests a new layout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)headerView.getLayoutParams();
        lp.topMargin = topMargin;
        headerView.setLayoutParams(lp);
    }

    // 根据列表中的位置, 隐藏或者展示HeaderViewgroup
    private void updateHeaderForPosition(int groupPosition, int childPosition) {
        // Nothing to do without a pinned header, an adapter, or any groups; the cast needs the
        // adapter to also be an ExpandableListAdapter.
        if (headerView == null || this.groupAdapter == null || ((ExpandableListAdapter) groupAdapter).getGroupCount() == 0) {
            return;
        }
        int state = groupAdapter.getChildState(groupPosition, childPosition);
        switch (state) {
        case 0: {
            headerShown = false;
            break;
        }

        case 1: {
            groupAdapter.bindHeaderView(headerView, groupPosition);
            headerShown = true;
            break;
        }

        // State 2 pushes the pinned header up by however far the first visible row's bottom has
        // entered it. With a row bottom of 30 and a header 50 high, y = 30 - 50 = -20, so the
        // header sits 20 px above the top. Once the bottom reaches 50 or more, y is 0.
        case 2: {
            int headerHeight = 0;
            View firstView = getChildAt(0);
            if (firstView != null) {
                int bottom = firstView.getBottom();
                headerHeight = headerView.getHeight();
                int y;
                // 如果第一个条目的底部小于头部的高度, 那么将头部向上推进去
                if (bottom < headerHeight) {
                    y = bottom - headerHeight;
                } else {
                    y = 0;
                }
                groupAdapter.bindHeaderView(headerView, groupPosition);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
                // The margin is set only when it changes. Each set requests another layout, which
                // runs onLayout and this method again.
                if (lp.topMargin != y) {
                    headerShown = true;
                    LogUtils.d("mq", "mHeaderView.layout    change layout y:" + y + "     mHeaderView.getTop():" + lp.topMargin + " mHeaderView:" + headerView.toString());
                    setHeaderTopMargin(y);
                }
                // Final visibility in this state follows whether the group is expanded, overriding
                // the flag set just above.
                boolean isExpanded = isGroupExpanded(groupPosition);
                if (isExpanded) {
                    headerShown = true;
                } else {
                    headerShown = false;
                }
                break;
            }
            // Reached only when the list has no children yet, leaving headerShown unchanged.
            break;
        }

        default:
            break;
        }
    }

    // 根据headerShown切换headerView的显示状态
    protected void dispatchDraw(Canvas canvas) {
        // Visibility changes happen after the children are drawn, and only when the current
        // visibility disagrees with headerShown; a header set to INVISIBLE is left alone.
        super.dispatchDraw(canvas);
        if (headerView != null) {
            if (headerShown && headerView.getVisibility() == View.GONE) {
                headerView.setVisibility(View.VISIBLE);
            } else if (!headerShown && headerView.getVisibility() == View.VISIBLE) {
                headerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Public switch read by onTouchEvent; when true, every event goes straight to the superclass.
     */
    public boolean useSuperTouch;
    /**
     * Main-looper handler for DelayedScrollTask, created lazily in onScrollStateChanged.
     */
    Handler handler;

    /**
     * Records the first visible position and whether everything fits, relays the callback, then
     * updates the pinned header for the group and child at the first visible row. For example, 10
     * items with all 10 visible sets allVisible, so stopping at the bottom will not load more.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.allVisible = (visibleItemCount == totalItemCount);
        if(userScrollListener != null)
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        long l = getExpandableListPosition(firstVisibleItem);
        int i = ExpandableListView.getPackedPositionGroup(l);
        int j = ExpandableListView.getPackedPositionChild(l);
        updateHeaderForPosition(i, j);
        previousFirstVisible = firstVisibleItem;
        previousVisibleCount = visibleItemCount;
        previousTotalCount = totalItemCount;
    }

    /**
     * Static, and only writes to standard output; called from the idle-at-bottom check and from
     * onClick.
     */
    private static void loadMore() {
        System.out.println("loadmore");
    }

    /**
     * Sets the pull header's arrow, progress image and texts for the current refreshState; it
     * never changes refreshState itself.
     */
    private void updateHeaderState() {
        switch (refreshState) {
            case 0:
                arrowImage.setVisibility(View.VISIBLE);
                progressImage.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                lastUpdatedText.setVisibility(View.VISIBLE);

                arrowImage.clearAnimation();
                // clearAnimation first drops any running rotate-down, so the arrow starts its
                // upward turn from 0.
                arrowImage.startAnimation(rotateUpAnimation);

                tipsText.setText(appResContext.getString(R.string.release_to_refresh));
                break;
            case 1:
                progressImage.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                lastUpdatedText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.VISIBLE);
                // The arrow turns back down only when coming from the release state; entering
                // state 1 from idle leaves it unrotated.
                if (arrowFlipped) {
                    arrowFlipped = false;
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateDownAnimation);
                    tipsText.setText(appResContext.getString(R.string.drop_down_to_refresh));
                } else {
                    tipsText.setText(appResContext.getString(R.string.drop_down_to_refresh));
                }
                break;
            case 2:
                // Zero padding shows the whole header while refreshing, and DelayedRefreshTask
                // runs 100 ms later on the main thread.
                headerLayout.setPadding(0, 0, 0, 0);
                progressImage.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);
                tipsText.setText(appResContext.getString(R.string.refreshing));
                lastUpdatedText.setVisibility(View.VISIBLE);
                new Handler(Looper.getMainLooper()).postDelayed(new DelayedRefreshTask(this), 100L);
                break;
            case 3:
                // Back to the hidden padding, and the progress animation is stopped before its
                // image is hidden.
                headerLayout.setPadding(0, headerContentHeight * -1, 0, 0);
                progressAnimation.stop();
                progressImage.setVisibility(View.GONE);
                arrowImage.clearAnimation();
                arrowImage.setImageResource(R.drawable.talk_refresh);
                tipsText.setText(appResContext.getString(R.string.drop_down_to_refresh));
                lastUpdatedText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Click handler that calls loadMore when loadMoreEnabled is set.
     */
    @Override
    public void onClick(View arg0) {
        if(loadMoreEnabled)
        {
            loadMore();
        }
    }

    /**
     * Keeps the first header added through this method last among them. The tracked list is
     * rotated so its first view moves to the end. Every tracked header is then removed and
     * re-added in that order, and the rotation is undone. With A, then B, then C added, the list
     * shows B, C, A while headerViews stays A, B, C. The pull header from the constructor is never
     * removed and stays ahead of them.
     */
    public void addHeaderView(View view)
    {
        headerViews.add(view);
        // A single header needs no reordering.
        if (headerViews.size() < 2) {
            super.addHeaderView(view);
        } else {
            View last = headerViews.getFirst();
            headerViews.addLast(last);
            headerViews.removeFirst();
            for (View header : headerViews) {
                removeHeaderView(header);
                super.addHeaderView(header);
            }
            last = headerViews.getLast();
            headerViews.addFirst(last);
            headerViews.removeLast();
        }
    }
}
