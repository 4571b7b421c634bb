/*
 * Presenter for the search result screen that holds a list for app results and a comparator that
 * orders search items by their time field.
 */
package com.prirarix.whistle.module.search.presenter;

import com.prirarix.baselib.swipeback.SwipeBackPresenter;
import com.prirarix.whistle.module.search.model.SearchItem;
import com.prirarix.whistle.module.search.view.SearchView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class SearchResultPresenter<T extends SearchView> extends SwipeBackPresenter<T> {

    List<SearchItem> appItems = new ArrayList();
    // Newest items first.
    Comparator<SearchItem> timeComparator = new Comparator<SearchItem>() {
        @Override
        public final int compare(SearchItem searchItem, SearchItem searchItem2) {
            // For example, times 9 and 4 give -1, so the item with 9 sorts first. Equal times
            // compare as 0.
            return searchItem.time == searchItem2.time ? 0 : searchItem.time > searchItem2.time ? -1 : 1;
        }
    };

}
