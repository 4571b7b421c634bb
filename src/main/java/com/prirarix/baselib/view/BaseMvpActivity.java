package com.prirarix.baselib.view;

import android.os.Bundle;

import com.prirarix.baselib.permission.PermissionActivity;

/**
 * Activity with a presenter: initPresenter() creates it in onCreate and it is attached to this
 * activity as its view until onDestroy.
 */
public abstract class BaseMvpActivity<V extends BaseView, T extends BasePresenter<V>> extends PermissionActivity {
    protected T mPresenter;

    public abstract T initPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.attachView((V) this);
        }
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }
}
