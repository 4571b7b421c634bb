/*
 * getType() gives DataObject<Object> for Gson, so any data in the upload reply becomes plain maps,
 * lists or primitives.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

/**
 * Type token for DataObject<Object> replies; the client field is not read here.
 */
public final class UsedTimeUploadResultType extends TypeToken<DataObject<Object>> {
	final StatisticClient client;

	public UsedTimeUploadResultType(final StatisticClient client) {
		this.client = client;
	}
}
