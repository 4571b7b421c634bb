/*
 * Handles the result list's load-more request. With no network it only ends the loading footer;
 * otherwise it asks the fragment for the next page, whose offset is the number of rows already
 * listed.
 */
package com.prirarix.whistle.module.contact.view;

import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.FanrRefreshListView;

final class SearchLoadMoreListener extends FanrRefreshListView.OnLoadMoreListener {
    final ContactSearchFragment fragment;

    SearchLoadMoreListener(ContactSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        if (!WhistleUtils.isNetworkAvailable(fragment.activity)) {
            fragment.resultList.finishLoadMore();
        } else {
            fragment.doSearch(fragment.searchInput.getText().toString().trim());
        }
    }
}
