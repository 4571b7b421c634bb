/*
 * Holds only the keyword and hands each subscription's emitter to a new LocalSearchOnSubscribe, so
 * items arrive on the main thread and the stream behaves exactly as it does there.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.module.search.model.SearchItem;

import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * The local search of the search screen as an Observable source: the search of
 * LocalSearchOnSubscribe (notices and messages on the phone matching the keyword).
 */
public final class LocalSearchRequest implements ObservableOnSubscribe<List<SearchItem>> {
    private final String keyword;

    public LocalSearchRequest(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void subscribe(ObservableEmitter<List<SearchItem>> emitter) throws Exception {
        new LocalSearchOnSubscribe(keyword).subscribe(emitter);
    }
}
