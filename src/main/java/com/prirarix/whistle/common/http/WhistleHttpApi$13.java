package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.CardListResultBean;

/**
 * Reply type of m=app&a=uncollectCard.
 */
public final class WhistleHttpApi$13 extends TypeToken<DataObject<CardListResultBean>> {
    final WhistleHttpApi api;

    public WhistleHttpApi$13(final WhistleHttpApi api) {
        this.api = api;
    }
}
