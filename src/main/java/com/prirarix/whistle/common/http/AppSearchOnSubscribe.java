/*
 * Wraps the app search request as an Observable source that forwards the reply to the emitter.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Searches apps by keyword with the fixed "opening" argument and emits the reply once.
 */
public final class AppSearchOnSubscribe implements ObservableOnSubscribe<DataObject<GetAllSchoolAppResultBean>> {
	/**
	 * Captured at construction, so every subscription searches with the same keyword.
	 */
	final String keyword;

	public AppSearchOnSubscribe(final String s) {
		keyword = s;
	}

	@Override
	public final void subscribe(final ObservableEmitter<DataObject<GetAllSchoolAppResultBean>> emitter)
			throws Exception {
		// Sends one request per subscription; the reply goes to onNext with no onComplete, so
		// subscribers dispose of it themselves.
		WhistleHttpApi.getInstance().searchApps(this.keyword, "opening",
				new ResponseCallback() {
					@Override
					public final void onResult(final HttpTask task) {
						// A null reply here would throw inside onNext, because RxJava 2 refuses
						// null items.
						final DataObject d = (DataObject) task.data;
						emitter.onNext(d);
					}
				});
	}
}
