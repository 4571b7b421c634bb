/*
 * Subclassing TypeToken keeps the generic DataObject<SendGiftList> type at run time so Gson can
 * parse the reply.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.SendGiftList;

/**
 * Reply type of m=gift&a=getUserSendGift.
 */
public final class SentGiftListResultType extends TypeToken<DataObject<SendGiftList>> {
    final WhistleHttpApi api;

    public SentGiftListResultType(final WhistleHttpApi api) {
        this.api = api;
    }
}
