/*
 * Extends the chat library's fragment with three additions. In groups, the input opens a member
 * picker when "@" is typed and inserts the picked member. Every outgoing message carries sender
 * info. On the first refresh, the list scrolls once to the message named in the arguments. The
 * picker's answer returns through onActivityResult under REQUEST_CODE_SELECT_AT_USER, and
 * unreadShown keeps later refreshes from moving the user's position.
 */
package com.prirarix.whistle.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenu;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.chat.view.PickAtUserActivity;

import java.util.List;

/**
 * The chat screen's message list and input. On the first showing it scrolls to the first message
 * that mentions the user, or else to the first unread one ("firstAtMeMsgId", "lastMsgId"). In a
 * group, "@" picks a member to mention.
 */
public class ChatFragment extends EaseChatFragment {

    /** The input menu, open to the chat screen, which keeps its text as a draft. */
    public EaseChatInputMenu inputMenu;

    /**
     * Set by the first refresh that has both a conversation and arguments. From then on refresh
     * never moves the list again, even if the target message was not found.
     */
    private boolean unreadShown = false;

    /** The request of the member list that picks a user to @. */
    static final int REQUEST_CODE_SELECT_AT_USER = 15;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Copies the parent's menu into this public field, which shadows it. It must come after
        // super.onCreateView, which builds the menu.
        inputMenu = super.inputMenu;
        // In a group, typing "@" opens the member list; the picked member follows the "@".
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // count == 1 means exactly one character was inserted at start, so pasting
                    // text that contains "@" or deleting does not open the picker. For example,
                    // typing "@" after "hi" gives start 2 and count 1.
                    if (count == 1 && EaseConstant.AT_MARK.equals(String.valueOf(s.charAt(start)))) {
                        // Started from this fragment, so the result comes back to onActivityResult
                        // below.
                        startActivityForResult(new Intent(getActivity(), PickAtUserActivity.class)
                                .putExtra("groupId", toChatUsername), REQUEST_CODE_SELECT_AT_USER);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves the text as typed, with the bare "@".
        if (requestCode == REQUEST_CODE_SELECT_AT_USER && resultCode == Activity.RESULT_OK && data != null) {
            // The picked user's id from "userJid" is handed to the parent's inputAtUsername.
            inputAtUsername(data.getStringExtra("userJid"), false);
        }
    }

    /** A message carries its sender, whom the receiver's conversation list shows. */
    @Override
    protected void onSetMessageAttributes(EMMessage message) {
        // The current user is serialized with the shared Gson under "user_info", and the receiving
        // side reads that key.
        message.setAttribute("user_info", WhistleUtils.gson.toJson(WhistleApplication.getInstance().getCurrentUser()));
    }

    @Override
    public void refresh() {
        super.refresh();
        // Skips when the scroll was already done, when the conversation isn't loaded yet (a later
        // refresh can still do it), or when no arguments were given.
        if (unreadShown || conversation == null || getArguments() == null) {
            return;
        }
        unreadShown = true;
        Bundle args = getArguments();
        // A mention wins over unread messages. With hasAtMeMsg false and newMsgCount 3 the target
        // is lastMsgId; with newMsgCount 0 there is no target and nothing scrolls.
        String targetId = args.getBoolean("hasAtMeMsg", false) ? args.getString("firstAtMeMsgId")
                : args.getInt("newMsgCount", 0) > 0 ? args.getString("lastMsgId") : null;
        if (targetId == null) {
            return;
        }
        // Linear search over the messages held by the conversation; the matching index is passed
        // straight to setSelection. A target not among them leaves the list where it is.
        List<EMMessage> messages = conversation.getAllMessages();
        for (int i = 0; i < messages.size(); i++) {
            if (targetId.equals(messages.get(i).getMsgId())) {
                messageList.setSelection(i);
                return;
            }
        }
    }
}
