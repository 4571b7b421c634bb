/*
 * Turns chat SDK message callbacks into two effects. While the app is not alive, each message the
 * settings provider allows goes to the notifier. In every case, received, read and changed
 * messages send an unread-changed broadcast. Command messages and delivery receipts do nothing.
 * The notifier and settings come from the EaseUI instance passed in, so they must be set on it
 * before messages arrive.
 */
package com.prirarix.whistle.utils;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.BroadcastUtils;

import java.util.List;

/**
 * New chat messages: a status bar notification while the app is in the background, and an
 * unread-changed broadcast for the screens.
 */
public final class ChatMessageListener implements EMMessageListener {
    private final ChatHelper chatHelper;
    private final WhistleApplication application;
    private final EaseUI easeUI;

    public ChatMessageListener(ChatHelper chatHelper, WhistleApplication application, EaseUI easeUI) {
        this.chatHelper = chatHelper;
        this.application = application;
        this.easeUI = easeUI;
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // When the app is alive, no notification is raised at all; the broadcast below is then the
        // only signal.
        if (!application.isAppAlive()) {
            for (EMMessage message : messages) {
                if (easeUI.getSettingsProvider().isMsgNotifyAllowed(message)) {
                    easeUI.getNotifier().onNewMsg(message);
                }
            }
        }
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.converstion_unread_changed");
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        // command messages carry no content to show
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.converstion_unread_changed");
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
        // delivery receipts are turned off (EMOptions)
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.converstion_unread_changed");
    }
}
