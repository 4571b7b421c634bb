/*
 * Grid view with header and footer support that shows either a loading footer or a "no more" toast
 * when the user reaches the bottom. Each constructor inflates a footer holding a progress bar,
 * adds it to the grid and registers the view as its own scroll listener. When scrolling stops with
 * the last position visible, onScrollStateChanged picks a branch from loadMoreEnabled,
 * loadMoreListener and footerStyle. loadingState is guarded by lock and moves to START when the
 * loading bar is shown. A one-shot layout listener resets it to FINISH unless it is already START.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Toast;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.widget.GridViewWithHeaderAndFooter;
import com.prirarix.baselib.widget.ToastUtils;

public class WSFooterRefreshGridView extends GridViewWithHeaderAndFooter implements AbsListView.OnScrollListener {

    /**
     * onScrollStateChanged sets this to START, and the layout listener writes FINISH only when it
     * is not START.
     */
    private LoadingState loadingState = LoadingState.LOADING_STATE_FINISH;
    /**
     * Monitor held for every read and write of loadingState in this code.
     */
    private Object lock = new Object();
    /**
     * Must be non-null for the loading bar to appear; while it is null, reaching the bottom with
     * loading enabled changes nothing.
     */
    private LoadMoreListener loadMoreListener;
    private AnanProgressBar loadingBar;
    
    private Context context;
    private ToastUtils toast;
    
    /**
     * Package-private and false by default; while it is false, the toast branch can run instead.
     */
    boolean loadMoreEnabled;
    /**
     * Null by default, which acts like EMPTY: reaching the bottom with loading disabled shows
     * nothing.
     */
    FooterStyle footerStyle;
    View footerView;
    
    /**
     * 页脚显示样式
     */
    public static enum FooterStyle {
        /**显示footer view*/
        SHOW_FOOTER_VIEW,
        
        /**啥也不显示*/
        EMPTY,
        
        /**显示toast*/
        SHOW_TOAST,
    }
    
    public WSFooterRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFooterView(context);
        setOnScrollListener(this);
    }

    public WSFooterRefreshGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initFooterView(context);
        setOnScrollListener(this);
    }
    
    
    private View initFooterView(Context context) {
        // Inflated without a parent; it is attached to the grid only by addFooterView below.
        footerView = LayoutInflater.from(context).inflate(R.layout.inflate_gift_shop_footer_loading, null);
        loadingBar = (AnanProgressBar) footerView.findViewById(R.id.bar_loading);
        loadingBar.setTipText(R.string.loading_wait);
        loadingBar.setBarMode(0);
        // The bar stays hidden until a bottom scroll with loading enabled, while the footer view
        // itself stays in the grid.
        loadingBar.setVisibility(View.GONE);
        addFooterView(footerView);
        
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Layout passes before the footer is measured report a height of 0, so the
                // listener stays attached until a real height appears.
                if (footerView.getHeight() <= 0) {
                    return;
                }
                // Removed after the first measured pass, so the reset below runs only once.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                synchronized (lock) {
                    // START is not overwritten, so a load that began before the first layout is
                    // kept.
                    if (loadingState != LoadingState.LOADING_STATE_START) {
                        loadingState = LoadingState.LOADING_STATE_FINISH;
                    }
                }
            }
            
        });
        return footerView;
    }
    
    
    /**
     * Listener for loading more
     */
    public static interface LoadMoreListener { }
    
    /**
     * Left empty; only changes of scroll state are acted on.
     */
    @Override
    @Deprecated
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires once scrolling stops with the final position on screen. For example, with a count
        // of 21, the last visible position must be 20.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            if (loadMoreEnabled) {
                if (loadMoreListener != null) {
                    loadingBar.setVisibility(View.VISIBLE);
                    loadingBar.setTipText(R.string.loading_wait);
                    loadingBar.setBarMode(0);
                    synchronized (lock) {
                        if (loadingState != LoadingState.LOADING_STATE_START) {
                            loadingState = LoadingState.LOADING_STATE_START;
                        }
                    }
                }
            } else if (footerStyle == FooterStyle.SHOW_TOAST && getFirstVisiblePosition() > 0) {
                //没有加载更多，只有超过一页的情况才可以显示toast
                if (toast != null) {
                    // Cancels the earlier toast, so repeated bottom scrolls do not queue several
                    // toasts.
                    toast.cancel();
                }
                // The toast is kept in a field so that the next call can cancel it.
                toast = ToastUtils.makeText(context.getString(R.string.no_more), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }
    
    private static enum LoadingState {
        LOADING_STATE_START,
        LOADING_STATE_FINISH,
    }
}
