/*
 * Gson TypeToken subclass that captures DataObject<Object> as the reply type, leaving the payload
 * untyped; the HttpManager is only stored.
 */
package com.prirarix.whistle.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.http.DataObject;

/**
 * Reply type of m=collection&a=remove.
 */
public final class RemoveFavoriteTypeToken extends TypeToken<DataObject<Object>> {
    final HttpManager manager;

    public RemoveFavoriteTypeToken(HttpManager manager) {
        this.manager = manager;
    }
}
