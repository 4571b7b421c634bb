/*
 * Pinned-header list that adds a load-more footer and an optional pull-to-refresh wrapper. The
 * footer is added during construction. A global layout listener, removed on detach, matches the
 * footer's progress bar to noMoreMode and to whether all rows fit on screen. When
 * onScrollStateChanged gets an idle state at the last row, it either shows the loading footer and
 * starts loader under lock, or shows a toast. Within this class loadingState is only ever set to
 * start, never back to finish. Every state change is then forwarded to scrollListeners.
 */
package com.prirarix.calendar.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Toast;

import com.prirarix.baselib.widget.AnanProgressBar;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.PinnedHeaderListView;
import com.prirarix.calendar.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:可以自定义foosterview的ListView
 */
public class CalendarPinnedListView extends PinnedHeaderListView implements AbsListView.OnScrollListener {

    /**
     * Receives every scroll state change, in list order, after this class has handled it.
     */
    private List<AbsListView.OnScrollListener> scrollListeners = new ArrayList<>();

    private boolean initialized = false;

    /**
     * 是否有加载更多功能
     */
    public  boolean autoLoadEnabled;

    /**
     * 脚部加载更多view
     */
    private View footerView;

    /**
     * 脚部加载更多上拉效果
     */
    public AnanProgressBar footerProgressBar;

    private boolean interceptEnabled = true;

    /**
     * 用于同步加载状态，防止重复触发加载
     */
    public Object lock = new Object();

    /**
     * Set by wrapWithSwipeRefresh and held through a WeakReference, so the list alone does not
     * keep the refresh layout reachable.
     */
    public WeakReference<SwipeRefreshLayout> swipeRefreshRef;

    /**
     * 加载更多三态
     */
    public enum NoMoreHandler {
        /**
         * When the rows overflow the screen, the footer shows the no-more text without its image.
         */
        NO_MORE_LOAD_SHOW_FOOTER_VIEW,
        /**
         * The footer progress bar is hidden once the list has a footer.
         */
        NO_MORE_LOAD_NOT_SHOW_FOOTER_VIEW,
        /**
         * The footer is hidden as in the previous mode, and onScrollStateChanged shows a toast
         * instead when scrolling stops at the end with the first row off screen.
         */
        NO_MORE_LOAD_SHOW_TOAST;
    }

    public CalendarPinnedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for the toast text lookup in onScrollStateChanged.
        this.context=context;
        initFooter(context);
    }


    public CalendarPinnedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initFooter(context);
    }

    private CustomToast toast;

    /**
     * Started by onScrollStateChanged and by LoadMoreClickListener; when null, neither of them
     * starts anything.
     */
    DelayedTask loader;

    /**
     * Holds a Handler and a delay; execute posts to handler only when delayMillis is positive, so
     * a zero or negative delay posts nothing.
     */
    public abstract static class DelayedTask {

        /**
         * 用于处理延迟
         */
        private Handler handler;

        /**
         * 延迟时间
         */
        private int delayMillis;

        final void execute(){
            if (delayMillis > 0){
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                    }
                }, delayMillis);
            }
        }
    }

    /**
     * START marks a load in progress; onScrollStateChanged starts loader only while the state is
     * not START.
     */
    public enum LoadingState{
        LOADING_STATE_START,
        LOADING_STATE_FINISH
    }
    /**
     * 加载状态
     */
    public LoadingState loadingState = LoadingState.LOADING_STATE_FINISH;

    /**
     * A null mode matches neither branch in the layout listener, so only the fits-on-screen check
     * below can change the footer.
     */
    public NoMoreHandler noMoreMode;

    /**
     * 处理加载更多三态
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public final void onGlobalLayout() {
            // Runs after every layout pass of the view tree; nothing is done until an adapter is
            // set.
            if (getAdapter() != null) {// 当监听到滚动监听和数据改变之后，没有更多之后
                if (noMoreMode == NoMoreHandler.NO_MORE_LOAD_NOT_SHOW_FOOTER_VIEW
                        || noMoreMode == NoMoreHandler.NO_MORE_LOAD_SHOW_TOAST) {
                    if ((getFooterViewsCount() > 0 && footerView != null)) {
                        footerProgressBar.setVisibility(View.GONE);
                    }
                }
                else if (noMoreMode == NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW) {
                    /**
                     * 屏幕要是充满则显示'没有更多'封脚view
                     */
                    if (!(getFirstVisiblePosition() == 0 && getLastVisiblePosition() == getAdapter().getCount() - 1)) {
                        // Reached only when the rows do not all fit on screen. Example: count 20
                        // with rows 0 to 8 visible fails the fit test, so the footer switches to
                        // the no-more text.
                        if (footerProgressBar != null) {
                            footerProgressBar.setFooterState(R.string.no_more);
                            footerProgressBar.setImageVisibility(View.GONE);
                            if (footerProgressBar.getVisibility() != View.VISIBLE) {
                                footerProgressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                /**
                 * 则如果屏幕不满则隐藏'正在加载，请稍后'
                 */
                if (getFirstVisiblePosition() == 0 && getLastVisiblePosition() == getAdapter().getCount() - 1) {
                    // When every row fits on screen and auto loading is off, the progress bar is
                    // hidden whatever noMoreMode is.
                    if (!autoLoadEnabled) {
                        if (footerView != null && footerProgressBar.getVisibility() != View.GONE) {
                            if (getFooterViewsCount() > 0 && footerView != null) {
                                /**
                                 * 没有滚动条的情况下不应该显示加载更多进度条
                                 */
                                footerProgressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    };

    private Context context;

    private void initFooter(Context context) {
        // The footer starts hidden with the loading text; the layout listener registered below is
        // removed again in onDetachedFromWindow.
        footerView = LayoutInflater.from(context).inflate(R.layout.app_user_comment_lv_footer, null);
        footerProgressBar = (AnanProgressBar) footerView.findViewById(R.id.app_comment_lv_footer);
        footerProgressBar.setFooterState(R.string.loading_wait);
        footerProgressBar.setImageVisibility(View.VISIBLE);
        footerProgressBar.hideDivider();
        footerProgressBar.setVisibility(GONE);
        this.setFooterDividersEnabled(false);

        this.addFooterView(footerView);
        this.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 将ListView包裹在SwipeRefreshLayout当中，来达到可以上下滑动刷新的效果
     */
    public final void wrapWithSwipeRefresh() {
        // Does nothing while the list has no parent, so call it only after the list is attached to
        // a layout.
        if (getParent() != null) {
            // If the list is already inside a SwipeRefreshLayout, that layout is reused rather
            // than wrapped again.
            if (getParent() instanceof SwipeRefreshLayout) {
                swipeRefreshRef = new WeakReference<SwipeRefreshLayout>(((SwipeRefreshLayout) getParent()));
            }
            else if (getParent() instanceof ViewGroup) {
                // Otherwise the list is swapped for a new SwipeRefreshLayout at the same child
                // index, which takes over the list's layout params. Example: a list at index 2 is
                // removed, put into the refresh layout, and the refresh layout is inserted at
                // index 2, so siblings keep their order.
                SwipeRefreshLayout swipeRefreshLayout = new SwipeRefreshLayout(getContext());
                swipeRefreshLayout.setColorSchemeResources(R.color.pull_refresh_color_1);

                if (getLayoutParams() != null) {
                    swipeRefreshLayout.setLayoutParams(getLayoutParams());
                }

                ViewGroup parent = ((ViewGroup) getParent());
                // The loop continues after the swap, but index i then holds the refresh layout, so
                // the list is not matched a second time.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (parent.getChildAt(i) == CalendarPinnedListView.this) {
                        parent.removeViewAt(i);
                        swipeRefreshLayout.addView(this);
                        parent.addView(swipeRefreshLayout, i);
                    }
                }
                swipeRefreshRef = new WeakReference<SwipeRefreshLayout>(swipeRefreshLayout);
            }else{
                // Reached when the parent exists but is not a ViewGroup.
                throw new RuntimeException("You must attach this listview to a ViewGroup!!");
            }

            // Every touch is first fed to the list. The listener returns true, consuming the
            // event, only when more than one pointer is down and getAction() is neither
            // ACTION_POINTER_UP nor ACTION_POINTER_DOWN.
            swipeRefreshRef.get().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {

                    CalendarPinnedListView.this.onTouchEvent(event);

                    if(event.getPointerCount() > 1 && event.getAction() != MotionEvent.ACTION_POINTER_UP &&  event.getAction() != MotionEvent.ACTION_POINTER_DOWN){
                    	return true;
                    }else{
                    	return false;
                    }
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // getCount includes the footer row, so this holds only when the last visible position
            // is the very last row, the footer.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                if (autoLoadEnabled) {
                    if (loader != null) {
                        // The footer is shown on every idle at the end; only the execute call
                        // below is guarded by loadingState.
                        footerProgressBar.setVisibility(View.VISIBLE);
                        footerProgressBar.setFooterState(R.string.loading_wait);
                        footerProgressBar.setImageVisibility(View.VISIBLE);
                        // Checking and setting the state under lock lets only one load start.
                        // Example: FINISH becomes START and loader runs; a later idle sees START
                        // and skips.
                        synchronized (lock) {
                            if (loadingState != LoadingState.LOADING_STATE_START) {
                                loadingState = LoadingState.LOADING_STATE_START;
                                loader.execute();
                            }
                        }
                    }
                } else if (noMoreMode == NoMoreHandler.NO_MORE_LOAD_SHOW_TOAST
                        && getFirstVisiblePosition() > 0) {
                    // The previous toast is cancelled first, so repeated idles replace the toast
                    // rather than queue more.
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = CustomToast.makeText(context.getString(R.string.no_more), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
        // Listeners run for every state, including ones where no load branch applied.
        for (AbsListView.OnScrollListener listener : scrollListeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in initFooter; removeOnGlobalLayoutListener needs API 16,
        // which the TargetApi annotation declares.
        getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }
}
