package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.ReceiveGiftList;

/**
 * Reply type of m=gift&a=getUserRecvGift.
 */
public final class WhistleHttpApi$75 extends TypeToken<DataObject<ReceiveGiftList>> {
    final WhistleHttpApi api;

    public WhistleHttpApi$75(final WhistleHttpApi api) {
        this.api = api;
    }
}
