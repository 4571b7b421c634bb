/*
 * Uses a WhistleConversationList as the whole view, starting empty and filled by refresh. It
 * refreshes on every resume and whenever the host calls refresh, which does nothing before the
 * view exists. A tap opens a group chat by conversation id, or otherwise a one-to-one chat.
 */
package com.prirarix.whistle.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.hyphenate.chat.EMConversation;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.widget.WhistleConversationList;

import java.util.ArrayList;

/**
 * The chat conversations, newest first; a tap opens the chat. The host refreshes it when messages
 * arrive.
 */
public class ConversationFragment extends Fragment {

    /**
     * Null until onCreateView, which is why refresh checks it.
     */
    WhistleConversationList conversationList;

    /** The host shows its own title; this list has none of its own to show. */
    boolean titleBarHidden;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        conversationList = new WhistleConversationList(getActivity(), null);
        // Starts empty; the rows come from the refresh in onResume.
        conversationList.setConversations(new ArrayList<EMConversation>());
        conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // Anything else at the position is ignored.
                if (item instanceof EMConversation) {
                    EMConversation conversation = (EMConversation) item;
                    if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                        WhistleUtils.openChat(getActivity(), conversation.conversationId());
                    } else {
                        // Name and sex aren't known from the conversation here, so empty strings
                        // are passed.
                        WhistleUtils.openChatWithUser(getActivity(), conversation.conversationId(), "", "");
                    }
                }
            }
        });
        return conversationList;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void hideTitleBar() {
        titleBarHidden = true;
    }

    public void refresh() {
        if (conversationList != null) {
            conversationList.refresh();
        }
    }
}
