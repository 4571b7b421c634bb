/*
 * Requests the chat's group from the server asynchronously and applies the answer on the UI
 * thread. The group id is captured before the request so the reply can be checked against the
 * activity's current chatId. Errors are ignored, which leaves whatever title is already shown.
 */
package com.prirarix.whistle.ui;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

/**
 * Fetches the chat's group from the server when it is missing or has too few members locally,
 * then shows its title and do-not-disturb state.
 */
final class FetchGroupInfoTask implements Runnable {
    final ChatActivity activity;

    FetchGroupInfoTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Captured as a final local because chatId can change while the request is in flight.
        final String groupId = activity.chatId;
        EMClient.getInstance().groupManager().asyncGetGroupFromServer(groupId, new EMValueCallBack<EMGroup>() {
            @Override
            public void onSuccess(final EMGroup group) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Another chat may have been opened in place meanwhile.
                        if (groupId.equals(activity.chatId)) {
                            activity.showGroupTitle(group);
                            activity.updateNotDisturbIcon(groupId);
                        }
                    }
                });
            }

            @Override
            public void onError(int error, String errorMsg) {
            }
        });
    }
}
