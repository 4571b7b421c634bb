/*
 * Keeps only the keyword and builds a fresh AppSearchOnSubscribe for every subscription, passing
 * it the emitter. Threading and completion therefore depend on that class, and each resubscription
 * runs the search again.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * The app search of the search screen as an Observable source: the search of AppSearchOnSubscribe
 * (open apps matching the keyword), emitted once per subscription.
 */
public final class SearchRequest implements ObservableOnSubscribe<DataObject<GetAllSchoolAppResultBean>> {
    private final String keyword;

    public SearchRequest(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void subscribe(ObservableEmitter<DataObject<GetAllSchoolAppResultBean>> emitter) throws Exception {
        new AppSearchOnSubscribe(keyword).subscribe(emitter);
    }
}
