/*
 * getType() gives ArrayList<StatisticClient.UsedTimeBean>, so Gson rebuilds the saved list with
 * typed elements rather than plain maps.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Type token for the saved usage-time list; the client field is not read here.
 */
public final class UsedTimeListType extends TypeToken<ArrayList<StatisticClient.UsedTimeBean>> {
	final StatisticClient client;

	public UsedTimeListType(final StatisticClient client) {
		this.client = client;
	}
}
