package com.prirarix.whistle.module.search.presenter;

import com.prirarix.whistle.module.search.model.SearchItem;
import com.prirarix.whistle.module.search.view.SearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Orders one keyword search's items and shows them with the current app items.
 */
public final class SearchResultPresenter$1 implements Consumer<List<SearchItem>> {
    final SearchResultPresenter val$presenter;
    final String val$keyword;

    public SearchResultPresenter$1(SearchResultPresenter presenter, String keyword) {
        val$presenter = presenter;
        val$keyword = keyword;
    }

    @Override
    public final void accept(List<SearchItem> list) throws Exception {
        SearchView view = (SearchView) val$presenter.mView;
        List<SearchItem> apps = val$presenter.appItems;
        List<SearchItem> sorted = new ArrayList<>();
        List<SearchItem> exactMatches = new ArrayList<>();
        List<SearchItem> others = new ArrayList<>();
        // Items whose text equals the keyword come first, then the rest; each group newest first.
        for (SearchItem item : list) {
            // Exact, case-sensitive match; an item with null text falls into the second group.
            if (val$keyword.equals(item.text)) {
                exactMatches.add(item);
                continue;
            }
            others.add(item);
        }
        // Each group is sorted on its own, so an older exact match still ranks above any newer
        // partial match.
        Collections.sort(exactMatches, val$presenter.timeComparator);
        Collections.sort(others, val$presenter.timeComparator);
        sorted.addAll(exactMatches);
        sorted.addAll(others);
        // Reads appItems at delivery time, so it shows whatever the latest app lookup left there.
        view.showGroupedResults(apps, sorted);
    }
}
