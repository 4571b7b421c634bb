/*
 * Gson TypeToken subclass that captures DataObject<GetMessageInfoResult> as the reply type so it
 * survives erasure at runtime; the HttpManager is only stored.
 */
package com.prirarix.whistle.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GetMessageInfoResult;
import com.prirarix.whistle.common.http.DataObject;

/**
 * Reply type of m=orginfo&a=getMsgInfo.
 */
public final class MessageInfoType extends TypeToken<DataObject<GetMessageInfoResult>> {
    final HttpManager manager;

    public MessageInfoType(HttpManager manager) {
        this.manager = manager;
    }
}
