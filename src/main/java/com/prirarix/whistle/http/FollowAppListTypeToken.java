/*
 * Gson type token that keeps DataObject<GetAllSchoolAppResultBean> at runtime; the subclass is
 * what lets Gson see the generic argument.
 */
package com.prirarix.whistle.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.http.DataObject;

/**
 * Reply type of m=app&a=GetFollowAppList.
 */
public final class FollowAppListTypeToken extends TypeToken<DataObject<GetAllSchoolAppResultBean>> {
    final HttpManager manager;

    public FollowAppListTypeToken(HttpManager manager) {
        this.manager = manager;
    }
}
