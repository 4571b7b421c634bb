/*
 * DataManager callback that forwards the result list unchanged to the presenter's view. It adds no
 * grouping, sorting or app rows, so the list is exactly what the data layer produced.
 */
package com.prirarix.whistle.module.search.presenter;

import com.prirarix.whistle.common.manager.DataManager;
import com.prirarix.whistle.module.search.model.SearchItem;
import com.prirarix.whistle.module.search.view.SearchView;

import java.util.List;

/**
 * Passes a finished result list straight to the view, with no grouping or sorting.
 */
public final class NoticeSearchResultCallback implements DataManager.Callback {
    final SearchResultPresenter presenter;

    public NoticeSearchResultCallback(SearchResultPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(List<SearchItem> list) {
        ((SearchView) presenter.mView).showResults(list);
    }
}
