/*
 * Builds each fragment view as a FrameLayout with the subclass content at the bottom and a shared
 * WhistleLoadingView on top. onAttach stores the host activity under several field names and the
 * application. onCreateView creates the state view first, then asks the subclass for its content
 * through a chain of hook methods, then attaches the state view and calls setupLoadingView. The
 * state methods all forward to that one view's setState or hide.
 */
package com.prirarix.whistle.common.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prirarix.baselib.widget.WhistleLoadingView;

/**
 * Base of the app's fragments. The content a subclass creates is shown under a state view
 * (loading, empty, failed) that the subclass switches with showLoading/showStateView.
 */
public class BaseFragment extends Fragment {

    public WhistleApplication application;
    public Activity activity;
    public Context context;
    public FragmentActivity baseActivity;
    /** The same activity under the names other screens use. */
    public FragmentActivity hostActivity;
    public Context hostContext;
    public WhistleLoadingView loadingView;

    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity and its application a WhistleApplication; otherwise
        // the casts below throw ClassCastException.
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity;
        this.baseActivity = (FragmentActivity) activity;
        this.hostActivity = baseActivity;
        this.hostContext = activity;
        this.application = (WhistleApplication) activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The wrapper is built from the stored activity, so onAttach must already have run.
        FrameLayout layout = new FrameLayout(activity);
        // Runs before the subclass content is created, so the subclass can already set a state
        // while it builds its views.
        initContentView();
        View content = onCreateContentView(inflater, container, savedInstanceState);
        // With no content, the wrapper holds only the state view.
        if (content != null) {
            layout.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The state view outlives a view recreated from the back stack; it moves to the new one.
        if (loadingView.getParent() instanceof ViewGroup) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
        // Added last, so it is drawn above the content and covers it while a state is shown.
        layout.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Called once the state view is in place, so overrides can set its listener or state.
        setupLoadingView();
        return layout;
    }

    /**
     * Subclasses create their content in one of the three forms below.
     */
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Forwards by default, so a subclass can override any one of the three forms.
        return createContentView(inflater, container, savedInstanceState);
    }

    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container);
    }

    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Returning null gives a fragment that shows only the state view.
        return null;
    }

    /**
     * Creates the state view, so a subclass can already use it while it builds its content.
     */
    protected void initContentView() {
        // The state view is kept for the fragment's whole life, so a recreated view reuses the
        // same state view.
        if (loadingView == null) {
            loadingView = new WhistleLoadingView(activity);
            // Starts hidden, so the content is visible until a state is set.
            loadingView.hide();
        }
    }

    protected void setupLoadingView() {
    }

    public final void setLoadingViewListener(WhistleLoadingView.ActionListener listener) {
        // Requires the state view to exist, which means onCreateView must have run.
        loadingView.listener = listener;
    }

    public final void showLoading(int state) {
        // showLoading, showStateView, setContentState and showEmptyView all pass the state
        // straight to setState on the same view.
        loadingView.setState(state);
    }

    public final void showStateView(int state) {
        loadingView.setState(state);
    }

    public final void setContentState(int state) {
        loadingView.setState(state);
    }

    public final void hideStateView() {
        // hideStateView and hideEmptyView both hide the same view, which shows the content again.
        loadingView.hide();
    }

    /** The state view in the given state (0: empty). */
    public final void showEmptyView(int state) {
        loadingView.setState(state);
    }

    public final void hideEmptyView() {
        loadingView.hide();
    }

    /** Tells log lines apart by school and user: "[school/user] ". */
    public String getLogPrefix(WhistleApplication application) {
        // For example, school "s1" and user "u2" give "[s1/u2] ".
        return "[" + application.getSchoolId() + "/" + application.getCurrentUserId() + "] ";
    }

    /**
     * @return true when the fragment handled the back key itself
     */
    public boolean onBackPressed() {
        // The default lets the host activity handle the back key.
        return false;
    }
}
