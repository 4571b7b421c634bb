/*
 * Waits for one global layout of mainPanel, unregisters itself, then hides the chat fragment's
 * title bar if there is a fragment.
 */
package com.prirarix.whistle.ui;

import android.view.ViewTreeObserver;

/**
 * After a new chat is set up in place, waits for the first layout and then hides the new chat
 * fragment's title bar; it runs once.
 */
final class ChatLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ChatActivity activity;

    ChatLayoutListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed first because global layout fires on every relayout; left
        // registered, it would hide the title bar again each time.
        activity.mainPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (activity.chatFragment != null) {
            activity.chatFragment.hideTitleBar();
        }
    }
}
