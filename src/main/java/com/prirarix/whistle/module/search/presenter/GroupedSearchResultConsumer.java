/*
 * Final subscriber of a keyword search. It splits the result list into items whose text exactly
 * equals the keyword and all other items, sorts each group with the presenter's timeComparator,
 * and passes the joined list to the view together with presenter.appItems. It relies on an earlier
 * step having filled appItems and on mView being a SearchView.
 */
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
public final class GroupedSearchResultConsumer implements Consumer<List<SearchItem>> {
    final SearchResultPresenter presenter;
    final String keyword;

    public GroupedSearchResultConsumer(SearchResultPresenter presenter, String keyword) {
        this.presenter = presenter;
        this.keyword = keyword;
    }

    @Override
    public final void accept(List<SearchItem> list) throws Exception {
        // Cast on every call, so a view of another type throws ClassCastException here.
        SearchView view = (SearchView) presenter.mView;
        List<SearchItem> apps = presenter.appItems;
        // Example: keyword "math" with items "math club", "math", "math" gives the two "math"
        // items in timeComparator order, followed by "math club".
        List<SearchItem> sorted = new ArrayList<>();
        List<SearchItem> exactMatches = new ArrayList<>();
        List<SearchItem> others = new ArrayList<>();
        // Items whose text equals the keyword come first, then the rest; each group newest first.
        for (SearchItem item : list) {
            // Exact, case-sensitive match; an item with null text falls into the second group.
            if (keyword.equals(item.text)) {
                exactMatches.add(item);
                continue;
            }
            others.add(item);
        }
        // Each group is sorted on its own, so an older exact match still ranks above any newer
        // partial match.
        Collections.sort(exactMatches, presenter.timeComparator);
        // Collections.sort is stable, so items the comparator treats as equal keep the order in
        // which the search returned them.
        Collections.sort(others, presenter.timeComparator);
        sorted.addAll(exactMatches);
        sorted.addAll(others);
        // Reads appItems at delivery time, so it shows whatever the latest app lookup left there.
        view.showGroupedResults(apps, sorted);
    }
}
