/*
 * Gson TypeToken for List<String>; its getType() supplies the generic element type when a JSON
 * string array is parsed into a list, and the constructor only stores the presenter.
 */
package com.prirarix.whistle.module.search.presenter;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The empty subclass keeps the List<String> type argument for Gson at runtime.
 */
public final class SearchHistoryListType extends TypeToken<List<String>> {
    final SearchResultPresenter presenter;

    public SearchHistoryListType(SearchResultPresenter presenter) {
        this.presenter = presenter;
    }
}
