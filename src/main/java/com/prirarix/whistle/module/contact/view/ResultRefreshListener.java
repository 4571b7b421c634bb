/*
 * Loads the next result page when the list asks for more. Without a network it only ends the
 * load-more state. Otherwise it calls searchOrgs with the current trimmed text and no reset, so
 * the offset comes from loadedCount and rows are appended.
 */
package com.prirarix.whistle.module.contact.view;

import android.content.Context;

import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.FanrRefreshListView;

final class ResultRefreshListener extends FanrRefreshListView.OnLoadMoreListener {
    final ContactSearchFragment2 fragment;

    ResultRefreshListener(ContactSearchFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        if (!WhistleUtils.isNetworkAvailable((Context) fragment.activity)) {
            fragment.resultListView.loadComplete();
        } else {
            // loading search
            fragment.searchOrgs(fragment.keywordEditText.getText().toString().trim());
        }
    }
}
