/*
 * Gson TypeToken subclass that captures DataObject<MsgReadState> as the reply type so it survives
 * erasure at runtime; the HttpManager is only stored.
 */
package com.prirarix.whistle.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.MsgReadState;
import com.prirarix.whistle.common.http.DataObject;

/**
 * Reply type of m=orginfo&a=getMsgReadState.
 */
public final class ReadStateResponseType extends TypeToken<DataObject<MsgReadState>> {
    final HttpManager manager;

    public ReadStateResponseType(HttpManager manager) {
        this.manager = manager;
    }
}
