package com.prirarix.baselib.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.prirarix.baselib.permission.PermissionActivity;

/**
 * Fragment with a presenter: getPresenter() creates it in onCreate and it is attached to this
 * fragment as its view until onDestroy.
 */
public abstract class MvpFragment<V extends PageView, T extends Presenter<V>> extends Fragment {
    protected Context context;
    protected PermissionActivity activity;
    protected T presenter;
    /**
     * The view returned by onCreateView, set once it is created.
     */
    protected View hostView;

    public abstract T getPresenter();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (PermissionActivity) getActivity();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = getPresenter();
        if (presenter != null) {
            presenter.attachView((V) this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hostView = view;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
