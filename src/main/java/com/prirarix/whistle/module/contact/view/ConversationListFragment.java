/*
 * Builds the message tab in code: a vertical layout with a search container on top and a
 * conversation list filling the rest. refresh rebuilds the list from the chat SDK. It runs on
 * resume, when the fragment becomes visible again, on incoming messages and on three app
 * broadcasts. The SDK message listener and the broadcast receiver are registered in onCreate and
 * removed in onDestroy, so they live as long as the fragment, not its view.
 */
package com.prirarix.whistle.module.contact.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.widget.WhistleConversationList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息页：顶部是联系人搜索，下面是聊天会话列表。收到消息、创建会话或未读数变化时重新读取会话。
 */
public final class ConversationListFragment extends Fragment implements EMMessageListener {

    WhistleConversationList conversationList;
    private ContactSearchFragment searchFragment;

    /**
     * All three registered actions trigger the same full refresh; the intent contents are not
     * read.
     */
    private BroadcastReceiver conversationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists; refresh covers that case with its null check.
        EMClient.getInstance().chatManager().addMessageListener(this);
        BroadcastUtils.registerReceiver(conversationReceiver, "com.prirarix.whistle.action_create_conversation",
                "com.prirarix.whistle.action_fetch_group_info_succeed", "com.prirarix.whistle.converstion_unread_changed");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout searchContainer = new FrameLayout(getActivity());
        // A generated id is needed because the child fragment transaction finds its container by
        // id.
        searchContainer.setId(View.generateViewId());
        root.addView(searchContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        conversationList = new WhistleConversationList(getActivity(), null);
        // Height 0 with weight 1 makes the list take all the height left below the search
        // container.
        root.addView(conversationList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Starts empty; the real data arrives from refresh on resume.
        conversationList.setConversations(new ArrayList<EMConversation>());
        conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only EMConversation items open a chat; any other item type is ignored.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof EMConversation) {
                    openConversation((EMConversation) item);
                }
            }
        });

        // 搜索激活时铺满本页，收起时只占输入框的高度
        searchFragment = new ContactSearchFragment();
        searchFragment.rootView = searchContainer;
        getChildFragmentManager().beginTransaction().add(searchContainer.getId(), searchFragment).commit();
        return root;
    }

    final void openConversation(EMConversation conversation) {
        String chatId = conversation.conversationId();
        // Group chats open by conversation id alone; every other type opens as a one-to-one chat
        // with that id.
        if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
            WhistleUtils.openChat(getActivity(), chatId);
        } else {
            WhistleUtils.openChatWithUser(getActivity(), chatId, "", "");
        }
    }

    /**
     * 从聊天 SDK 重新读取会话：去掉没有消息的会话，按最后一条消息的时间从新到旧排列
     */
    final void refresh() {
        // Null until onCreateView runs, so broadcasts or messages that arrive earlier are ignored.
        if (conversationList == null) {
            return;
        }
        List<EMConversation> conversations = new ArrayList<EMConversation>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Conversations without a last message are skipped, which also keeps the comparator's
            // getLastMessage calls from returning null.
            if (conversation.getLastMessage() != null) {
                conversations.add(conversation);
            }
        }
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation lhs, EMConversation rhs) {
                long l = lhs.getLastMessage().getMsgTime();
                long r = rhs.getLastMessage().getMsgTime();
                // Orders newest first without subtracting longs: times 200 and 100 give -1,
                // putting 200 ahead, and equal times give 0.
                return l == r ? 0 : (l > r ? -1 : 1);
            }
        });
        conversationList.updateConversations(conversations);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden fragment skips the refresh; the list catches up when the fragment becomes
        // visible again.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(this);
        BroadcastUtils.unregisterReceiver(conversationReceiver);
        super.onDestroy();
    }

    /**
     * 消息在 SDK 的线程中到达，在主线程刷新列表
     */
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // getActivity is null once the fragment is detached; the message is then skipped and the
        // list catches up on the next resume.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    /**
     * Only new messages change the list; the other SDK events are not handled here.
     */
    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
    }
}
