/*
 * Gson type token for a DataObject whose payload stays an untyped Object.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public class ResponseType extends TypeToken<DataObject<Object>> {

}
