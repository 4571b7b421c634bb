/*
 * Gson TypeToken subclass that captures DataObject<Object> as a reply type; it holds the
 * WhistleApi passed to its constructor.
 */
package com.prirarix.whistle.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.http.DataObject;

/**
 * Reply type of m=user&a=setWebScanQRStatus.
 */
public final class WebScanQRStatusTypeToken extends TypeToken<DataObject<Object>> {
    final WhistleApi api;

    public WebScanQRStatusTypeToken(WhistleApi api) {
        this.api = api;
    }
}
