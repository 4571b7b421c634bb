/*
 * Static factories that wrap the two card list requests as Observables.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.entity.CardListResultBean;

import io.reactivex.Observable;

/**
 * The two card lists of the card manager as Observables: the cards the user has added
 * (m=app&a=collectCard) and the cards that can still be added (m=app&a=uncollectCard). Each emits
 * one reply per subscription.
 */
public final class CardListObservables {

    /**
     * Private, so the class serves only as a holder of static methods.
     */
    private CardListObservables() {
    }

    public static Observable<DataObject<CardListResultBean>> getAddedCardList() {
        // Observable.create runs the OnSubscribe once per subscriber, so every subscription sends
        // a new request.
        return Observable.create(new CollectedCardListOnSubscribe());
    }

    public static Observable<DataObject<CardListResultBean>> getEnableCardList() {
        return Observable.create(new UncollectedCardListOnSubscribe());
    }
}
