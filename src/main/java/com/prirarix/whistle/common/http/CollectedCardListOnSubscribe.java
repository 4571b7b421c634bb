/*
 * Turns the collectCard request into an Observable source by forwarding the reply to the emitter.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.entity.CardListResultBean;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Emits one result per subscription and never calls onComplete, so subscribers must dispose of it
 * themselves.
 */
public final class CollectedCardListOnSubscribe implements ObservableOnSubscribe<DataObject<CardListResultBean>> {
	@Override
	public final void subscribe(final ObservableEmitter<DataObject<CardListResultBean>> emitter) throws Exception {
		// The request starts inside subscribe, so each subscription sends its own call, and the
		// reply is emitted on whatever thread the callback runs on.
		WhistleHttpApi.getInstance().collectCard(new ResponseCallback() {
			@Override
			public final void onResult(final HttpTask task) {
				// task.data may be null, and RxJava 2 rejects a null passed to onNext.
				final DataObject d = (DataObject) task.data;
				emitter.onNext(d);
			}
		});
	}
}
