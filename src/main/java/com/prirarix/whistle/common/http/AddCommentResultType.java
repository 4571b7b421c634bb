/*
 * Subclassing TypeToken keeps the generic type DataObject<Object> for Gson to parse the reply
 * into.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

/**
 * Reply type of m=comment&a=add.
 */
public final class AddCommentResultType extends TypeToken<DataObject<Object>> {
    /**
     * Holds the WhistleHttpApi given to the constructor.
     */
    final WhistleHttpApi api;

    public AddCommentResultType(final WhistleHttpApi api) {
        this.api = api;
    }
}
