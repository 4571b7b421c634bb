/*
 * Subclassing TypeToken keeps the full generic DataObject<GetAllSchoolAppResultBean> type at run
 * time, and getType() hands that type to Gson.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;

/**
 * Reply type of m=app&a=opening.
 */
public final class OpeningAppListResultType extends TypeToken<DataObject<GetAllSchoolAppResultBean>> {
    final WhistleHttpApi api;

    public OpeningAppListResultType(final WhistleHttpApi api) {
        this.api = api;
    }
}
