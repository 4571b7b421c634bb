/*
 * Gson type token for the authority message reply; being a subclass, it keeps
 * DataObject<GetMessageInfoResult>'s generic type at runtime.
 */
package com.prirarix.whistle.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GetMessageInfoResult;
import com.prirarix.whistle.common.http.DataObject;

/**
 * Reply type of m=authority&a=sendAuthMsgInfo.
 */
public final class AuthMsgResultType extends TypeToken<DataObject<GetMessageInfoResult>> {
    final HttpManager manager;

    public AuthMsgResultType(HttpManager manager) {
        this.manager = manager;
    }
}
