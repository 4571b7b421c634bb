/*
 * Builds the fragment's view once, placing a subclass-supplied content view inside a shared layout
 * that also holds a loading indicator, and reuses that cached tree on later onCreateView calls.
 * Subclasses implement createContentView and may override onContentReady, which runs right after
 * the content has been attached. showContent swaps the loading indicator for the content, and the
 * progress and listener setters forward to the loading view. The resume and pause hooks report
 * page start and end to MobclickAgent, and onDetach clears the support Fragment's child fragment
 * manager by reflection.
 */
package com.prirarix.baselib.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prirarix.baselib.R;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

/**
 * 带loading的视图 显示
 * 内容视图
 * 这里的视图创建需要重载createContentView 方法，会回调输出 LayoutInflator 对象
 */
public abstract class LoadingFragment<V extends PageView, T extends Presenter<V>> extends MvpFragment<V, T> {

    private static final String TAG = LoadingFragment.class.getSimpleName();

    protected View rootView = null;
    protected View contentView = null;
    protected FrameLayout loadingContainer = null;
    public WhistleLoadingView loadingView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root is cached, so createContentView and onContentReady run at most once per
        // fragment instance, even when the view is requested again.
        if (rootView == null) {

            // Inflated without a parent, so nothing is attached here; the returned view is
            // attached by the fragment manager.
            rootView = inflater.inflate(R.layout.fragment_base, null);
            loadingContainer = (FrameLayout) rootView.findViewById(R.id.loading_view);
            loadingView = (WhistleLoadingView) rootView.findViewById(R.id.anan_loading);
            contentView = createContentView(inflater, container, savedInstanceState);
            ((ViewGroup) loadingContainer.findViewById(R.id.content_container)).addView(contentView);
            onContentReady();
        }
        return rootView;
    }

    public void onContentReady() {
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Unlike the setters below, this method does not check for null, so it may only be called
     * after onCreateView has built the views.
     */
    public final void showContent() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    public final void setLoadingProgress(int progress) {
        if (null != loadingView) {
            loadingView.setState(progress);
        }
    }

    public final void setLoadingListener(WhistleLoadingView.ActionListener listener) {
        if (null != loadingView) {
            loadingView.listener = listener;
        }
    }

    public String getPageName(Context ctx) {
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is reported under the runtime subclass's simple name, so each subclass is
        // counted as its own page; context is inherited from MvpFragment.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //通过反射将Fragment的mChildFragmentManager置空
        Field childFragmentManager;
        try {
            // The lookup is by the support Fragment's private field name; if that field is not
            // found, detaching fails with a RuntimeException.
            childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public T getPresenter() {
       return null;
    }
}
