/*
 * Because the type argument is Object, Gson fills the DataObject's data with plain maps, lists or
 * primitives.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

/**
 * Reply type of m=app&a=sortCard.
 */
public final class SortCardResultType extends TypeToken<DataObject<Object>> {
    final WhistleHttpApi api;

    public SortCardResultType(final WhistleHttpApi api) {
        this.api = api;
    }
}
