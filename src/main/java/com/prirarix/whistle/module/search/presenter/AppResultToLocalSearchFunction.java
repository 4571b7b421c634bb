/*
 * RxJava flatMap step that turns an app lookup response into SearchItem app rows stored in the
 * presenter's appItems, then returns a new Observable that runs LocalSearchRequest for the same
 * keyword. It changes shared presenter state as a side effect, so the app list is ready before
 * search results reach a consumer that reads appItems. Each call replaces all earlier app items.
 */
package com.prirarix.whistle.module.search.presenter;

import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.LocalSearchRequest;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.search.model.SearchItem;

import java.util.List;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

/**
 * Rebuilds the presenter's app items from the lookup response, then starts the keyword search.
 */
public final class AppResultToLocalSearchFunction implements Function<DataObject, Observable<List<SearchItem>>> {
    final SearchResultPresenter presenter;
    final String keyword;

    public AppResultToLocalSearchFunction(SearchResultPresenter presenter, String keyword) {
        this.presenter = presenter;
        this.keyword = keyword;
    }

    @Override
    public final Observable<List<SearchItem>> apply(DataObject dataObject) throws Exception {
        // Unchecked cast: a response whose data is of another type throws ClassCastException here,
        // and the Rx chain receives it as an error.
        GetAllSchoolAppResultBean getAllSchoolAppResultBean = (GetAllSchoolAppResultBean) dataObject.getData();
        // Cleared first so a null or empty response leaves no apps from an earlier search.
        presenter.appItems.clear();
        // Skips the loop for a null bean, a null list or an empty list, which leaves appItems
        // empty.
        if (!(getAllSchoolAppResultBean == null || getAllSchoolAppResultBean.getList_data() == null || getAllSchoolAppResultBean.getList_data().size() == 0)) {
            for (AppBean appBean : getAllSchoolAppResultBean.getList_data()) {
                SearchItem searchItem = new SearchItem();
                // Example: a bean with app id "a1" and name "Mail" becomes a type 2 row with id
                // "a1" and text "Mail".
                searchItem.id = appBean.getApp_id();
                searchItem.icon = appBean.getIcon();
                searchItem.text = appBean.getApp_name();
                // Type 2 is what AppItemDelegate renders.
                searchItem.type = 2;
                // The whole bean is kept as JSON so it can be rebuilt later from the item alone.
                searchItem.appJson = WhistleUtils.gson.toJson(appBean);
                presenter.appItems.add(searchItem);
            }
        } else {
            presenter.appItems.clear();
        }
        // Runs after appItems is filled, so the search result sees this lookup's apps.
        return Observable.create(new LocalSearchRequest(keyword));
    }
}
