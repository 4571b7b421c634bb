/*
 * Adds two flags, loading and noMore, to a swipe-menu list. A scroll that comes to rest on the
 * last row starts a load only when both are false; finishLoading clears loading, showNoMore sets
 * noMore, and reset clears both. The footer's visibility and text follow those flags. The list
 * registers itself as its own scroll listener and passes every event on to an outside delegate.
 * Refresh goes through the parent SwipeRefreshLayout, whose callback is wrapped so the load state
 * is reset first. The many same-purpose methods each forward to a single implementation.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.prirarix.baselib.widget.AnanProgressBar;
import com.prirarix.whistle.widget.swipemenu.SwipeMenuListView;

/**
 * List with pull-to-refresh and load-more (rows may also carry swipe menus). Refreshing is done
 * by the SwipeRefreshLayout the list sits in, so the list is to be placed directly in one; the
 * refresh listener is handed to it. When the list comes to rest on its last row, the load-more
 * listener is called once, with a loading footer, until the owner reports the page loaded or
 * that there is no more. Several names of the older lists are kept for the same operations.
 */
public class FanrRefreshListView extends SwipeMenuListView implements AbsListView.OnScrollListener {

    /** How the end of the data is shown. */
    public enum NoMoreHandler {
        /** A "no more" footer below the last row. */
        NO_MORE_LOAD_SHOW_FOOTER_VIEW
    }

    /**
     * onLoadMore runs on the idle scroll that reaches the end; the owner must later call
     * finishLoading or showNoMore, or no further load starts.
     */
    public abstract static class OnLoadMoreListener {
        public abstract void onLoadMore();
    }

    /** Whether reaching the end asks for more rows. */
    public boolean loadMoreEnabled = true;
    private OnLoadMoreListener loadMoreListener;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private AbsListView.OnScrollListener scrollListener;
    private AnanProgressBar footer;
    private boolean loading;
    private boolean noMore;

    public FanrRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public FanrRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FanrRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        footer = new AnanProgressBar(context);
        footer.setVisibility(View.GONE);
        // The container shrinks to nothing while the footer is gone.
        FrameLayout container = new FrameLayout(context);
        container.addView(footer);
        // The container, not the footer, is the list's footer row, and it is added here in the
        // constructor, before any adapter is set.
        addFooterView(container, null, false);
        // super is called because this class overrides setOnScrollListener to store a delegate;
        // the list itself must be the real listener for load-more to work.
        super.setOnScrollListener(this);
    }

    // ---- load more ----

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        setOnLoadMoreListener(listener);
    }

    public void setListener(OnLoadMoreListener listener) {
        setOnLoadMoreListener(listener);
    }

    /**
     * Only reached from onScrollStateChanged, whose checks guarantee a listener and no running
     * load; loading is set before the callback so later idle events are ignored until
     * finishLoading or showNoMore.
     */
    private void startLoadMore() {
        loading = true;
        footer.setVisibility(View.VISIBLE);
        footer.setFooterState(com.prirarix.baselib.R.string.loading_wait);
        loadMoreListener.onLoadMore();
    }

    /** The page asked for has been added (or failed); the next end of the list asks again. */
    public void finishLoading() {
        loading = false;
        // A no-more footer stays visible; only the loading footer is hidden.
        if (!noMore) {
            footer.setVisibility(View.GONE);
        }
    }

    public void finishLoadMore() {
        finishLoading();
    }

    public void loadComplete() {
        finishLoading();
    }

    public void onLoadMoreComplete() {
        finishLoading();
    }

    public void stopLoading() {
        finishLoading();
    }

    /** There is no more data: the footer says so and loading more stops until a refresh. */
    public void showNoMore(NoMoreHandler handler) {
        // Clearing loading as well lets this be called in place of finishLoading for the last
        // page.
        loading = false;
        noMore = true;
        footer.setVisibility(View.VISIBLE);
        footer.setFooterState(com.prirarix.baselib.R.string.no_more);
    }

    public void setNoMore(NoMoreHandler handler) {
        showNoMore(handler);
    }

    public void setNoMoreStatus(NoMoreHandler handler) {
        showNoMore(handler);
    }

    public void setNoMoreHandler(NoMoreHandler handler) {
        showNoMore(handler);
    }

    /** Clears the loading and no-more states, as for a fresh first page. */
    public void reset() {
        loading = false;
        noMore = false;
        footer.setVisibility(View.GONE);
    }

    /** Taps on the footer, for example to retry, go to the listener. */
    public void setHintClickListener(View.OnClickListener listener) {
        footer.setOnClickListener(listener);
    }

    // ---- refresh ----

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshListener = listener;
        attachRefreshLayout();
    }

    public void setOnPullRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        setOnRefreshListener(listener);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        setOnRefreshListener(listener);
    }

    public void setListener(SwipeRefreshLayout.OnRefreshListener listener) {
        setOnRefreshListener(listener);
    }

    /**
     * Only a direct parent counts; with any other parent the refresh methods do nothing.
     */
    private SwipeRefreshLayout refreshLayout() {
        ViewParent parent = getParent();
        return parent instanceof SwipeRefreshLayout ? (SwipeRefreshLayout) parent : null;
    }

    /**
     * Runs both when the listener is set and when the list is attached, so a listener set before
     * the list joins its SwipeRefreshLayout still gets connected; a null listener disables
     * pulling.
     */
    private void attachRefreshLayout() {
        SwipeRefreshLayout layout = refreshLayout();
        if (layout == null) {
            return;
        }
        layout.setEnabled(refreshListener != null);
        layout.setOnRefreshListener(refreshListener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // reset comes first so a no-more state left from the old data does not block
                // load-more on the refreshed pages.
                reset();
                refreshListener.onRefresh();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachRefreshLayout();
    }

    /** Ends the refresh indicator. */
    public void onRefreshComplete() {
        SwipeRefreshLayout layout = refreshLayout();
        if (layout != null) {
            layout.setRefreshing(false);
        }
    }

    public void refreshComplete() {
        onRefreshComplete();
    }

    /** The host is paused: no refresh indicator is left running. */
    public void onHostPause() {
        onRefreshComplete();
    }

    /** Shows or hides the rows, keeping their place, for example behind an empty state. */
    public void setContentVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    // ---- swipe menus and listeners of the older lists ----

    public void setListener(OnSwipeListener listener) {
        setOnSwipeListener(listener);
    }

    public void setListener(OnMenuItemClickListener listener) {
        setOnMenuItemClickListener(listener);
    }

    public void setListTouchListener(View.OnTouchListener listener) {
        setOnTouchListener(listener);
    }

    public void setListScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    /** Kept as a delegate, so the list stays its own scroll listener. */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // The delegate replaces any earlier one; the three scroll-listener setters all write this
        // same field.
        scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
        // Starts a load when scrolling stops with the last adapter position on screen and at least
        // one data row besides headers and footers. Example: 10 rows, no headers and the footer
        // container give a count of 11 > 1, so a load starts once position 10, the footer row, is
        // visible.
        if (scrollState == SCROLL_STATE_IDLE && loadMoreEnabled && loadMoreListener != null && !loading
                && !noMore && getAdapter() != null && getCount() > getFooterViewsCount() + getHeaderViewsCount()
                && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
