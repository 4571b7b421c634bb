/*
 * Grid with header and footer support that appends a loading footer and acts as its own scroll
 * listener. When scrolling stops on the last item, it either shows the footer progress bar and
 * marks the loading state as started, or, in SHOW_TOAST style after the user has scrolled, shows a
 * short "no more" toast. A global layout listener hides the footer again for the EMPTY and
 * SHOW_TOAST styles, or when all items fit on one screen and load-more is off. loadMoreEnabled,
 * footerStyle and loadMoreListener drive these branches.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Toast;

import com.prirarix.baselib.widget.AnanProgressBar;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;

public class WSFooterRefreshGridView extends GridViewWithHeaderAndFooter
        implements AbsListView.OnScrollListener {

    /**
     * Selects how the end of the data is signalled: through the footer, not at all, or with a
     * toast.
     */
    public enum FooterStyle {
        /** 显示footerView状态 */
        SHOW_FOOTER_VIEW,
        /** 空 */
        EMPTY,
        /** 显示Toast 提示 没有更过了 */
        SHOW_TOAST
    }
    /** 是否还可以加载更多数据 */
    private boolean loadMoreEnabled;

    /**
     * Has no methods; the scroll handler only checks whether one is set before showing the
     * progress bar.
     */
    public interface FooterRefreshListener {

    }

    /**
     * 底部加载更多的监听器
     */
    private FooterRefreshListener loadMoreListener;
    /** 底部加载视图 */
    private View footerView;
    /**
     * Progress indicator inside the footer; it starts GONE and is made visible when a load begins.
     */
    private AnanProgressBar loadingBar;

    // 底部显示提示信息的样式，可能是footer，也可能是Toast提示。
    private FooterStyle footerStyle;
    /**
     * Starts at FINISH; the scroll handler is the only place shown that moves it to START.
     */
    private LoadingState loadingState = LoadingState.LOADING_STATE_FINISH;

    /**
     * Every read and write of loadingState in this class happens inside a block synchronized on
     * this object.
     */
    private Object stateLock = new Object();

    private Context context;

    private CustomToast noMoreToast;

    public WSFooterRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Both constructors add the footer and register this view as its own scroll listener, so
        // every instance has a footer from the start.
        createFooterView(context);
        setOnScrollListener(this);
    }

    public WSFooterRefreshGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        createFooterView(context);
        setOnScrollListener(this);
    }

    //创建gridview底部的加载视图
    private View createFooterView(Context context) {
        // 增加底部
        LayoutInflater inflater = LayoutInflater.from(context);
        this.footerView = inflater
                .inflate(R.layout.inflate_gift_shop_footer_loading, null);
        loadingBar = (AnanProgressBar) footerView.findViewById(R.id.bar_loading);
        loadingBar.setFooterState(R.string.loading_wait);
        loadingBar.setImageVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        // Registered with no data object and marked selectable.
        addFooterView(footerView, null, true);
        // Runs on every layout pass and is never removed, so the footer visibility is re-checked
        // whenever the grid lays out again.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Nothing is checked until an adapter is set, since the position and count queries
                // below depend on it.
                if (getAdapter() != null) {
                    if (footerStyle == FooterStyle.EMPTY
                            || footerStyle == FooterStyle.SHOW_TOAST) {
                        // footerViewInfos comes from the parent class; the size check makes sure a
                        // footer was actually added before hiding it.
                        if (footerViewInfos.size() > 0 && footerView != null) {
                            footerView.setVisibility(View.GONE);
                        }
                    } else if (getFirstVisiblePosition() == 0 &&
                            getLastVisiblePosition() == getCount() - 1) {
                        //如果一开始gridView的内容不够填充一屏，页面就没有滚动效果，就不会调用滚动的监听，所以在这里也必须做处理。
                        if (!loadMoreEnabled && footerViewInfos.size() > 0 && footerView != null) {
                            footerView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        return footerView;
    }

    /**
     * Only the idle state is acted on, and only when the last position is visible, so a load or a
     * toast is triggered once per scroll that comes to rest at the end.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 当不滚动且已滚动到最后一项时
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            // With load-more on, the progress bar shows only if a listener is set; with it off,
            // the toast needs SHOW_TOAST style and a first visible position above 0, so a list
            // that fits from the top shows nothing.
            if (loadMoreEnabled) {
                if (loadMoreListener != null) {
                    loadingBar.setVisibility(View.VISIBLE);
                    loadingBar.setFooterState(R.string.loading_wait);
                    loadingBar.setImageVisibility(View.VISIBLE);
                    synchronized (stateLock) {
                        // Setting START is idempotent; repeated idle events at the end leave the
                        // state at START.
                        if (loadingState != LoadingState.LOADING_STATE_START) {
                            loadingState = LoadingState.LOADING_STATE_START;
                        }
                    }
                }
            } else if (footerStyle == FooterStyle.SHOW_TOAST &&
                    getFirstVisiblePosition() > 0) {
                if (noMoreToast != null) {//取消上一个还未消失的toast
                    noMoreToast.cancel();
                }
                // Kept in a field so that the next trigger can cancel it before showing a new one.
                noMoreToast = CustomToast.makeText(context.getString(R.string.no_more), Toast.LENGTH_SHORT);
                noMoreToast.show();
            }
        }
    }

    /**
     * Scroll positions are read only when scrolling stops, so this callback does nothing.
     */
    @Override
    @Deprecated
    public void onScroll(AbsListView paramAbsListView, int paramInt1,
                         int paramInt2, int paramInt3) {

    }

    /**
     * Load progress: START is set when a load begins at the end of the grid; FINISH is the initial
     * value.
     */
    private enum LoadingState {
        /** 开始加载 */
        LOADING_STATE_START,
        /** 加载结束 */
        LOADING_STATE_FINISH
    }

}
