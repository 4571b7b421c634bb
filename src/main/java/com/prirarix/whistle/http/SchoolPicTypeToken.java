/*
 * Gson TypeToken subclass that captures DataObject<String>, so the reply's data parses as a plain
 * string; the HttpManager is only stored.
 */
package com.prirarix.whistle.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.http.DataObject;

/**
 * Reply type of m=orginfo&a=getSchoolPic.
 */
public final class SchoolPicTypeToken extends TypeToken<DataObject<String>> {
    final HttpManager manager;

    public SchoolPicTypeToken(HttpManager manager) {
        this.manager = manager;
    }
}
