/*
 * Turns a chat username into an EaseUser for the chat UI, filling nick and avatar from the
 * application's chatDataManager cache.
 */
package com.prirarix.whistle.utils;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;

/**
 * Gives the chat UI the name and head of a chat user, from the users the app has cached.
 */
public final class ChatUserProfileProvider implements EaseUI.EaseUserProfileProvider {
    private final ChatHelper chatHelper;

    public ChatUserProfileProvider(ChatHelper chatHelper) {
        this.chatHelper = chatHelper;
    }

    @Override
    public EaseUser getUser(String username) {
        // An EaseUser is always returned; for a user not in the cache it holds only the username,
        // with nick and avatar unset.
        EaseUser easeUser = new EaseUser(username);
        UserBean user = WhistleApplication.getInstance().chatDataManager.getUser(username);
        if (user != null) {
            easeUser.setNick(user.getName());
            easeUser.setAvatar(user.getHead());
        }
        return easeUser;
    }
}
