/*
 * Handles a throttled click by deleting the stored recent-search list, emptying the activity's
 * shared resultList and telling its adapter to redraw.
 */
package com.prirarix.whistle.module.search;

import android.view.View;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.whistle.common.preference.AppPreferences;

/**
 * Clears the saved search history and the shown list.
 */
public final class ClearHistoryClickListener extends ThrottleClickListener {

	final SearchActivity activity;

	public ClearHistoryClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onContinuousClick(View v) {
		// This is the same preference key SearchActivity writes in search and reads in onCreate.
		AppPreferences.remove("key_recent_search_history_list");
		activity.resultList.clear();
		activity.resultAdapter.notifyDataSetChanged();
	}
}
