/*
 * Ends ContentInputActivity with RESULT_OK. It copies every extra the activity was started with
 * and adds the original "Content" value under "TextContent".
 */
package com.prirarix.whistle.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Select mode has no edit field: a tap on the row picks the content shown and returns it as
 * "TextContent", with the caller's extras.
 */
final class ContentSelectClickListener implements View.OnClickListener {
    final ContentInputActivity activity;

    ContentSelectClickListener(ContentInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        // Copying the caller's extras first returns any tag the caller passed. TextContent is put
        // afterwards, so it replaces an extra with the same name.
        data.putExtras(activity.getIntent());
        data.putExtra("TextContent", activity.getIntent().getStringExtra("Content"));
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
