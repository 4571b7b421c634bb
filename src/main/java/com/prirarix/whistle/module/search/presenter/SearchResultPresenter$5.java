package com.prirarix.whistle.module.search.presenter;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The empty subclass keeps the List<String> type argument for Gson at runtime.
 */
public final class SearchResultPresenter$5 extends TypeToken<List<String>> {
    final SearchResultPresenter val$presenter;

    public SearchResultPresenter$5(SearchResultPresenter presenter) {
        val$presenter = presenter;
    }
}
