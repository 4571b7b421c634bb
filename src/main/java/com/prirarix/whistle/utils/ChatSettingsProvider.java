/*
 * Answers EaseUI's alert questions from the application's imSettingManager, which is read again on
 * each call, so setting changes apply at once. Only the notify check looks at the message; sound
 * and vibration are global switches.
 */
package com.prirarix.whistle.utils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.manager.IMSettingManager;

/**
 * The user's chat settings for new-message alerts: no alert for shielded groups, sound and
 * vibration as set, and the speaker unless voice messages play through the earpiece.
 */
public final class ChatSettingsProvider implements EaseUI.EaseSettingsProvider {
    private final ChatHelper chatHelper;
    private final WhistleApplication application;

    public ChatSettingsProvider(ChatHelper chatHelper, WhistleApplication application) {
        this.chatHelper = chatHelper;
        this.application = application;
    }

    private IMSettingManager settings() {
        return application.imSettingManager;
    }

    @Override
    public boolean isMsgNotifyAllowed(EMMessage message) {
        // Single chats always notify; a group message notifies unless its group id (getTo) is
        // rejected.
        return message.getChatType() != EMMessage.ChatType.GroupChat || !settings().isGroupRejected(message.getTo());
    }

    @Override
    public boolean isMsgSoundAllowed(EMMessage message) {
        return settings().isSoundEnabled();
    }

    @Override
    public boolean isMsgVibrateAllowed(EMMessage message) {
        return settings().isVibrateEnabled();
    }

    @Override
    public boolean isSpeakerOpened() {
        // The setting is inverted: isVoiceMsgEnabled true turns the speaker off, false turns it
        // on.
        return !settings().isVoiceMsgEnabled();
    }
}
