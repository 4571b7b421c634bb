/*
 * Subclassing TypeToken keeps the generic DataObject<CardListResultBean> type at run time, and
 * getType() passes it to Gson.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.CardListResultBean;

/**
 * Reply type of m=app&a=uncollectCard.
 */
public final class UncollectedCardListResultType extends TypeToken<DataObject<CardListResultBean>> {
    final WhistleHttpApi api;

    public UncollectedCardListResultType(final WhistleHttpApi api) {
        this.api = api;
    }
}
