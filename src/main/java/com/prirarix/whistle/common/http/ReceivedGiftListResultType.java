/*
 * Subclassing TypeToken with a fixed type argument lets getType() give Gson the full
 * DataObject<ReceiveGiftList> type despite erasure.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.ReceiveGiftList;

/**
 * Reply type of m=gift&a=getUserRecvGift.
 */
public final class ReceivedGiftListResultType extends TypeToken<DataObject<ReceiveGiftList>> {
    final WhistleHttpApi api;

    public ReceivedGiftListResultType(final WhistleHttpApi api) {
        this.api = api;
    }
}
