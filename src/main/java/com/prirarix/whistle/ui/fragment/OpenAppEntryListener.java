/*
 * Click listener that starts AppMessageListActivity from the given received-notice fragment, using
 * that fragment's context.
 */
package com.prirarix.whistle.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.prirarix.whistle.ui.AppMessageListActivity;

/**
 * The subscription entry opens the messages of all subscribed apps.
 */
final class OpenAppEntryListener implements View.OnClickListener {
    /**
     * Supplies both the context for the intent and the startActivity call.
     */
    final MyReceivedNoticeFragment fragment;

    OpenAppEntryListener(MyReceivedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.context, AppMessageListActivity.class));
    }
}
