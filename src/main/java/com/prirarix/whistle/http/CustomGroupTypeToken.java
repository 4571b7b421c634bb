/*
 * Gson type token that keeps DataObject<CustomOrgListBean.GroupInfo> at runtime, for parsing the
 * custom group reply.
 */
package com.prirarix.whistle.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.http.DataObject;

/**
 * Reply type of m=authority&a=setCustomAuthorityGroupInfo.
 */
public final class CustomGroupTypeToken extends TypeToken<DataObject<CustomOrgListBean.GroupInfo>> {
    final ApiService api;

    public CustomGroupTypeToken(ApiService api) {
        this.api = api;
    }
}
