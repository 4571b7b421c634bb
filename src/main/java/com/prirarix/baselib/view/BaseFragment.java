package com.prirarix.baselib.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Fragment with an optional presenter: initPresenter() creates it in onCreate; a fragment that
 * is a {@link BaseView} is attached to it until onDestroy.
 */
public class BaseFragment<T extends BasePresenter> extends Fragment {
    protected Context context;
    protected T mPresenter;

    public T initPresenter() {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = initPresenter();
        if (mPresenter != null && this instanceof BaseView) {
            mPresenter.attachView((BaseView) this);
        }
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null && this instanceof BaseView) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }
}
