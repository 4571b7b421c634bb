/*
 * Each subscription builds one POST task whose url is a bare query, so HttpExecutor sends it to
 * the main server and adds the common params. The callback runs on the main thread and passes
 * task.data, the parsed reply, to onNext.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.entity.CardListResultBean;

import java.lang.reflect.Type;
import java.util.HashMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Posts an uncollect-card request with no parameters and emits the raw reply. It never completes.
 */
public final class UncollectedCardListOnSubscribe implements ObservableOnSubscribe<DataObject<CardListResultBean>> {
	@Override
	public final void subscribe(final ObservableEmitter<DataObject<CardListResultBean>> emitter)
			throws Exception {
		WhistleHttpApi api = WhistleHttpApi.getInstance();
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public final void onResult(final HttpTask task) {
				final DataObject d = (DataObject) task.data;
				emitter.onNext(d);
			}
		};
		// An empty map still gets aid, identity, verify and school from HttpExecutor, which adds
		// them to its own copy.
		HashMap<String, String> params = new HashMap<String, String>();
		// Reuses the API's numbered type token for the reply type.
		final Type typeDataObject = new UncollectedCardListResultType(api).getType();
		final HttpTask task = new HttpTask(400043,
				"m=app&a=uncollectCard", params, callback, typeDataObject,
				HttpRequest.HttpMethod.POST);
		HttpExecutor.execute(task);
	}
}
