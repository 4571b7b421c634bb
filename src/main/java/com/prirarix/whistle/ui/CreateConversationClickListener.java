/*
 * Starts ContactsActivity with "start_for" set to 1. It uses startActivity, not a request for a
 * result, so whatever the contacts screen does next is not reported back to this list.
 */
package com.prirarix.whistle.ui;

import android.content.Intent;
import android.view.View;

import com.prirarix.whistle.module.contact.view.ContactsActivity;

/**
 * "New conversation" opens the contacts in chat mode, where a tap on a person starts a chat.
 */
final class CreateConversationClickListener implements View.OnClickListener {
    final ConversationListActivity activity;

    CreateConversationClickListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ContactsActivity.class);
        intent.putExtra("start_for", 1);
        activity.startActivity(intent);
    }
}
