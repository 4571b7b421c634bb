/*
 * Finishes the activity it was built with whenever a broadcast it is registered for arrives; a
 * null or already finishing activity is left alone.
 */
package com.prirarix.whistle.app.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CloseMySelfReceiver extends BroadcastReceiver {
	private Activity activity;

	public CloseMySelfReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}
}
