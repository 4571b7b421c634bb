/*
 * Forwards LoadManager's finish callback to MainPageFragment.onRequestFinished, so each reported
 * finished load lowers the fragment's pending-request count by one.
 */
package com.prirarix.whistle.module.mainpage.view;

import com.prirarix.whistle.common.manager.LoadManager;

/**
 * 请求完成回调
 */
public final class RequestFinishedCallback implements LoadManager.OnLoadFinishListener {
    final MainPageFragment fragment;

    public RequestFinishedCallback(MainPageFragment mainPageFragment) {
        this.fragment = mainPageFragment;
    }

    @Override
    public void onLoadFinish() {
        fragment.onRequestFinished();
    }
}
