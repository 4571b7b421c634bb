/*
 * A TypeToken subclass, so Gson can read the reply as DataObject<AuthCodeBean> with its generic
 * argument intact.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.AuthCodeBean;

/**
 * Reply type of m=confInfo&a=getRandCode.
 */
public final class AuthCodeResultType extends TypeToken<DataObject<AuthCodeBean>> {
    /**
     * Holds the WhistleHttpApi passed to the constructor.
     */
    final WhistleHttpApi api;

    public AuthCodeResultType(final WhistleHttpApi api) {
        this.api = api;
    }
}
