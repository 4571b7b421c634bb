/*
 * Contract for objects converted to and from org.json. toJSONObject writes; a public static
 * CREATOR, found by reflection in JsonUtils.getList, reads.
 */
package com.prirarix.baselib.util;

import org.json.JSONObject;

/**
 * An object that writes itself to a JSONObject and is read back through its static
 * {@code CREATOR} (a {@link Creator}), like Parcelable.
 */
public interface JsonSerializable {

    JSONObject toJSONObject();

    interface Creator<T> {
        T createFromJsonObject(JSONObject jsonObject);
    }
}
