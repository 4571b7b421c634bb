package com.prirarix.whistle.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.EaseChatInputMenu;

import java.util.List;

/**
 * The chat screen's message list and input. On the first showing it scrolls to the first message
 * that mentions the user, or else to the first unread one ("firstAtMeMsgId", "lastMsgId").
 */
public class ChatFragment extends EaseChatFragment {

    /** The input menu, open to the chat screen, which keeps its text as a draft. */
    public EaseChatInputMenu inputMenu;

    private boolean unreadShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        inputMenu = super.inputMenu;
        return view;
    }

    @Override
    public void refresh() {
        super.refresh();
        if (unreadShown || conversation == null || getArguments() == null) {
            return;
        }
        unreadShown = true;
        Bundle args = getArguments();
        String targetId = args.getBoolean("hasAtMeMsg", false) ? args.getString("firstAtMeMsgId")
                : args.getInt("newMsgCount", 0) > 0 ? args.getString("lastMsgId") : null;
        if (targetId == null) {
            return;
        }
        List<EMMessage> messages = conversation.getAllMessages();
        for (int i = 0; i < messages.size(); i++) {
            if (targetId.equals(messages.get(i).getMsgId())) {
                messageList.setSelection(i);
                return;
            }
        }
    }
}
