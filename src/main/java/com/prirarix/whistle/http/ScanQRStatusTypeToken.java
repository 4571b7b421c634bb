/*
 * Gson TypeToken subclass that captures DataObject<Object> as a reply type; it holds the
 * WhistleApi passed to its constructor.
 */
package com.prirarix.whistle.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.http.DataObject;

/**
 * Reply type of m=user&a=scanQRStatus.
 */
public final class ScanQRStatusTypeToken extends TypeToken<DataObject<Object>> {
    final WhistleApi api;

    public ScanQRStatusTypeToken(WhistleApi api) {
        this.api = api;
    }
}
