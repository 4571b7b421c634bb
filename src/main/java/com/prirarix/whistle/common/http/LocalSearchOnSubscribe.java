/*
 * Connects DataManager.search to RxJava: each subscription starts one search with the keyword
 * given at construction. DataManager runs the query on its worker thread and calls back on the
 * main thread, so onNext arrives on the main thread whatever scheduler the subscription used.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.manager.DataManager;
import com.prirarix.whistle.module.search.model.SearchItem;

import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Runs a local data-manager search and forwards its result list. The Observable never completes.
 */
public final class LocalSearchOnSubscribe implements ObservableOnSubscribe<List<SearchItem>> {
	final String key;

	public LocalSearchOnSubscribe(final String s) {
		key = s;
	}

	@Override
	public final void subscribe(final ObservableEmitter<List<SearchItem>> emitter) throws Exception {
		// An empty or null keyword still calls back once, with an empty list.
		WhistleApplication.getInstance().dataManager.search(this.key, new DataManager.Callback() {
			@Override
			public final void onResult(final List<SearchItem> result) {
				// Each callback invocation emits again, so repeated results produce repeated
				// items.
				emitter.onNext(result);
			}
		});
	}
}
