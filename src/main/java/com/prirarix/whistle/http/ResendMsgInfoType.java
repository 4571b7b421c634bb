/*
 * Gson TypeToken subclass that captures DataObject<ResendMsgInfoResultBean> as the reply type so
 * it survives erasure at runtime; the HttpManager is only stored.
 */
package com.prirarix.whistle.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.ResendMsgInfoResultBean;
import com.prirarix.whistle.common.http.DataObject;

/**
 * Reply type of m=orginfo&a=reSendMsgInfo.
 */
public final class ResendMsgInfoType extends TypeToken<DataObject<ResendMsgInfoResultBean>> {
    final HttpManager manager;

    public ResendMsgInfoType(HttpManager manager) {
        this.manager = manager;
    }
}
