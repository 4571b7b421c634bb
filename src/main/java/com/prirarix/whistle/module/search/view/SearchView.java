/*
 * Display contract for the search screen: show the keyword, a flat result list, or results passed
 * as two separate lists.
 */
package com.prirarix.whistle.module.search.view;

import com.prirarix.baselib.swipeback.SwipeBackView;
import com.prirarix.whistle.module.search.model.SearchItem;

import java.util.List;

public interface SearchView extends SwipeBackView {
    void showGroupedResults(List<SearchItem> list, List<SearchItem> list2);

    void showKeyword(String str);

    void showResults(List<SearchItem> list);
}
