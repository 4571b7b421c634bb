/*
 * Covers a content area with one of several placeholder pages chosen by an integer state: loading,
 * empty, network failure or service failure. setState swaps the single child among the loading,
 * empty and failed views. It delays the loading page by 500ms through the main handler, so a state
 * change within that time replaces it before it appears. hide and setVisibility cancel that delay
 * and reset the state, and clicks on the empty or failed page are reported through the public
 * ActionListener.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.R;
import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.LogUtil;

/**
 * 预置状态一个空页面，异常页面，加载页面.
 */

public class WhistleLoadingView extends FrameLayout {
    private static final String TAG = WhistleLoadingView.class.getSimpleName();
    private Context context;
    private Handler handler;
    private LoadingView loadingView;
    public PlaceholderView emptyView;
    private FailedView failedView;
    /**
     * -1 means hidden with no page; other values follow the table in setState.
     */
    private int state = -1;
    /**
     * True while showLoadingRunnable is posted and has not yet run; setState and hide use it to
     * decide whether to remove the pending callback.
     */
    private boolean delayPending = false;
    public ActionListener listener;
    private int networkErrorIcon = R.drawable.icon_network_un_connected;
    private int serviceErrorIcon = R.drawable.icon_service_un_connected;

    /**
     * 隐藏失败页面的按钮
     */
    public final void hideFailedButton() {
        // Acts on the one failed view that states 2, 4 and 5 reuse.
        failedView.button.setVisibility(View.GONE);
    }

    public interface ActionListener {
        void onEmptyClick(View view);

        void onRetry();
    }

    public WhistleLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public WhistleLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WhistleLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        handler = BaseApplication.getInstance().getMainHandler();

        loadingView = new LoadingView(this.context);
        emptyView = new EmptyView(this.context);
        failedView = new FailedView(this.context);

        // Being clickable, this view takes touches so they do not reach views beneath it while a
        // page is shown; no child is added until a state is set.
        setClickable(true);
    }

    public final void setState(int nextState) {
        // Repeating the delayed loading state is ignored so the pending timer keeps its original
        // deadline.
        if (nextState == 1 && state == 1) {
            LogUtil.logDebug(TAG, "setState    current state and next is both loading, so ignore this action");
            return;
        }

        /*
         * 不是Loading状态则直接显示
         */
        if (nextState != 1) {
            // State 1 leaves visibility unchanged; the delayed runnable makes the view visible
            // when it fires.
            super.setVisibility(View.VISIBLE);
        }
        // A non-loading state cancels a delayed loading view that has not yet appeared.
        if (nextState != 1 && state == 1 && delayPending) {
            LogUtil.logDebug(TAG, "setState    current state is loading, and is waiting for 500ms to run. but " +
                  "the next state is " + nextState
                  + ", so remove the delayed runnable");
            handler.removeCallbacks(showLoadingRunnable);
            delayPending = false;
        }
        state = nextState;

        // 0 空页面, 1 延迟加载, 2/4 网络异常, 3 立即加载, 5 服务异常
        switch (state) {
            case 1:
                showLoading(false);
                break;

            case 3:
                showLoading(true);
                break;

            case 0:
                clearViews();
                // A fresh StateClickListener(0) is attached each time, so the empty page's button
                // reports onEmptyClick.
                emptyView.setButtonListener(new StateClickListener(0));
                addView((View) emptyView);
                break;
            case 2:
            case 4:
                clearViews();
                // States 2 and 4 build the same network-error page, and both end in onRetry.
                failedView.setButtonClickListener(new StateClickListener(2));
                failedView.setImageRes(networkErrorIcon);
                failedView.setMessage(context.getResources().getString(R.string.network_not_available));
                failedView.setButtonText(context.getResources().getString(R.string.retry_again));
                addView(failedView);
                break;
            case 5:
                clearViews();
                if (failedView == null) {
                    failedView = new FailedView(context);
                }
                failedView.setImageRes(serviceErrorIcon);
                failedView.setMessage(context.getResources().getString(R.string.service_unavailable_wording));
                failedView.setButtonText(context.getResources().getString(R.string.retry_once));
                failedView.setButtonClickListener(new StateClickListener(5));
                addView(failedView);
                break;
            default:
                break;
        }
    }

    private void clearViews() {
        if (getChildCount() > 0) {
            removeAllViews();
        }
    }

    private Runnable showLoadingRunnable = new Runnable() {
        @Override public final void run() {
            delayPending = false;
            if (getVisibility() == View.VISIBLE && loadingView == null) {
                return;
            }

            // The page is shown only if the state is still 1 after the delay; e.g. setState(0) at
            // 300ms has already removed this runnable, and hide() resets the state to -1.
            if (state == 1) {
                LogUtil.logDebug(TAG, "show loading view before 500 ms");
                WhistleLoadingView.super.setVisibility(View.VISIBLE);
                addView(loadingView);
            }
        }
    };

    private void showLoading(boolean noDelay) {
        clearViews();
        if (noDelay) {
            addView(loadingView);
        } else {
            delayPending = true;
            handler.postDelayed(showLoadingRunnable, 500);
        }
    }

    public final void hide() {
        if (delayPending) {
            handler.removeCallbacks(showLoadingRunnable);
            delayPending = false;
        }

        clearViews();
        // Calls the View implementation directly, since this class's own setVisibility would call
        // hide again.
        super.setVisibility(View.GONE);
        state = -1;
    }

    @Override public void setVisibility(int visibility) {
        // VISIBLE adds the loading view at once and sets state 1 only when it was -1, leaving any
        // other state value as it was; every other value, INVISIBLE included, goes through hide
        // and ends as GONE.
        if (visibility == VISIBLE) {
            if (state == -1) {
                state = 1;
            }
            showLoading(true);
        } else {
            hide();
        }
    }

    private final class StateClickListener extends ThrottleClickListener {
        private int state;
        public StateClickListener(int state) {
            this.state = state;
        }
        @Override public final void onContinuousClick(View v) {

            // Maps the state captured at creation to a callback: 0 to onEmptyClick, and 2, 4 and 5
            // to onRetry; nothing happens when no listener is set.
            switch (state) {
                case 0:
                    if (listener != null) {
                        listener.onEmptyClick(v);
                    }
                    break;
                case 2:
                case 5:
                case 4:
                    if (listener != null) {
                        listener.onRetry();
                    }
                    break;
            }
        }
    }

    public final void setEmptyImage(@DrawableRes int image) {
        // These setters act on the current emptyView, which state 0 reuses each time it is shown.
        emptyView.setImage(image);
    }

    public final void setEmptyTitle(@StringRes int title) {
        emptyView.setTitle(title);
    }

    public final void setEmptyMessage(@StringRes int message) {
        emptyView.setMessage(message);
    }

    public final void resetEmptyView() {
        emptyView.reset();
    }

}
