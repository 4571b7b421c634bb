/*
 * Stand-in for the Hyphenate UI kit's chat screen (not served by any registry): the conversation's
 * messages in a list and an input menu that sends text. Its arguments are "chatType" (1 single,
 * 2 group), "userId" (the peer or group id) and "chat_draft".
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenu;

import java.util.ArrayList;
import java.util.List;

public class EaseChatFragment extends Fragment implements EaseChatInputMenu.ChatInputMenuListener {
    protected int chatType;
    protected String toChatUsername;
    protected EMConversation conversation;
    protected EaseChatInputMenu inputMenu;
    protected ListView messageList;
    protected boolean titleBarHidden;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        chatType = args.getInt("chatType", EaseConstant.CHATTYPE_SINGLE);
        toChatUsername = args.getString("userId");
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        messageList = new ListView(getActivity());
        // The list shows each message only as its digest text in a plain row, unlike the kit's
        // chat screen, which draws a bubble with an avatar per message type.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        messageList.setAdapter(adapter);
        root.addView(messageList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // This input menu has only a text box and a send button, with no emoji, voice or extend
        // menu as in the kit's.
        inputMenu = new EaseChatInputMenu(getActivity());
        inputMenu.setChatInputMenuListener(this);
        String draft = args.getString("chat_draft");
        if (!TextUtils.isEmpty(draft)) {
            ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).getEditText().setText(draft);
        }
        root.addView(inputMenu);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Only sets the flag, since this stub has no title bar; the kit's fragment hides its title bar
     * view here.
     */
    public void hideTitleBar() {
        titleBarHidden = true;
    }

    @Override
    public void onSendMessage(String content) {
        if (!TextUtils.isEmpty(content)) {
            sendTextMessage(content);
            ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).getEditText().setText("");
        }
    }

    protected void sendTextMessage(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
            List<String> atUsers = EaseAtMessageHelper.get().getAtInfoList(content);
            if (!atUsers.isEmpty()) {
                message.setAttribute(EaseConstant.MESSAGE_ATTR_AT_MSG, new org.json.JSONArray(atUsers).toString());
            }
            EaseAtMessageHelper.get().cleanToAtUserList();
        }
        onSetMessageAttributes(message);
        EMClient.getInstance().chatManager().sendMessage(message);
        refresh();
    }

    /** Puts a picked user's "@nick " into the input, and keeps the user for the message's @ list. */
    protected void inputAtUsername(String username, boolean autoAddAtSymbol) {
        EaseAtMessageHelper.get().addAtUser(username);
        com.hyphenate.easeui.controller.EaseUI.EaseUserProfileProvider provider =
                com.hyphenate.easeui.controller.EaseUI.getInstance().getUserProfileProvider();
        com.hyphenate.easeui.domain.EaseUser user = provider == null ? null : provider.getUser(username);
        String nick = user == null ? username : user.getNick();
        android.widget.EditText editText = ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).getEditText();
        editText.getText().insert(editText.getSelectionStart() < 0 ? editText.length() : editText.getSelectionStart(),
                (autoAddAtSymbol ? EaseConstant.AT_MARK : "") + nick + " ");
    }

    /** Lets a subclass add its own attributes to a message before it is sent. */
    protected void onSetMessageAttributes(EMMessage message) {
    }

    protected void refresh() {
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        adapter.clear();
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            for (EMMessage message : conversation.getAllMessages()) {
                adapter.add(EaseCommonUtils.getMessageDigest(message, getActivity()));
            }
        }
    }
}
