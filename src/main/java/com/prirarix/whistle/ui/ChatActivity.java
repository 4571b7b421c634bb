/*
 * Hosts a one-to-one or group conversation in a ChatFragment, under a custom title with the chat
 * name or member count, a voice-mode icon and a do-not-disturb icon. setupChat reads the chat id,
 * type and unread hints from the intent, restores any saved draft and @-mention list from
 * ConfigStore, then adds or replaces the fragment. It runs in onCreate and again in onNewIntent
 * when the activity is reused for another chat. Before a chat is switched, and in onDestroy, the
 * current conversation is marked read and its input draft saved under keys built from chatId. A
 * receiver built with this activity listens for user, message, group and voice-mode broadcasts for
 * the activity's lifetime.
 */
package com.prirarix.whistle.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenu;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenuBase;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.app.manager.SettingsManager;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.db.ConfigStore;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.ui.fragment.ChatFragment;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.utils.ListUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.lang.reflect.Type;
import java.util.List;

public class ChatActivity extends SwipeBackActivity {

    public static final String TAG = ChatActivity.class.getSimpleName();

    /**
     * Holds the chat SDK conversation id from the "uid" extra; it also builds ConfigStore keys
     * such as "chat_draft_" + chatId and "at_list_" + chatId.
     */
    public String chatId;

    /**
     * Defaults to 1, a one-to-one chat, when the extra is absent; any other value takes the group
     * path, and 2 enables group-only parts such as the detail button and mention restore.
     */
    int chatType;

    private String chatName;

    private TextView titleView;

    private ImageView voiceModeIcon;

    private ImageView notDisturbIcon;

    ChatFragment chatFragment;

    private FragmentManager fragmentManager;

    private TextView groupDetailView;

    /**
     * Holds WhistleApplication's userManager, which is queried for earphone mode and per-chat
     * do-not-disturb.
     */
    private SettingsManager audioManager;

    private BroadcastReceiver receiver = new ChatBroadcastReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Runs before registration, so chatId and the title views are already set when the
        // receiver is attached.
        setupChat();

        //register broadcast
        BroadcastUtils.register(receiver,
                "com.prirarix.whistle.update_user",
                "com.prirarix.whistle.chat_message_delete",
                "com.prirarix.whistle.action_fetch_group_info_succeed",
                "com.prirarix.whistle.action_emgroup_user_removed",
                "com.prirarix.whistle.action_emgroup_destroy",
                "com.prirarix.whistle.action_voice_play_model_changed");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregister(receiver);

        // Runs after super.onDestroy; saveDraft reads the fragment's input menu, so chatFragment
        // must already have been created by setupChat.
        markConversationRead();
        saveDraft();
    }

    private void markConversationRead() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatId);
        // A conversation unknown to the SDK is skipped, and no unread-changed broadcast is sent.
        if (conversation != null) {
            conversation.markAllMessagesAsRead();

            BroadcastUtils.send("com.prirarix.whistle.converstion_unread_changed");
        }
    }

    private void saveDraft() {
        String chatDraft = "";
        // Only an EaseChatPrimaryMenu yields text; any other menu type saves an empty draft, which
        // overwrites the stored one.
        EaseChatPrimaryMenuBase baseMenu = chatFragment.inputMenu.getPrimaryMenu();
        if (baseMenu instanceof EaseChatPrimaryMenu) {
            chatDraft = ((EaseChatPrimaryMenu) baseMenu).getInputText();
        }
        ConfigStore.putString("chat_draft_" + chatId, chatDraft);

        // The @-list is stored only while the draft still contains an at mark. If there is a mark
        // but the list is empty, the old stored value is kept; with no mark, the stored value is
        // cleared.
        if (chatDraft.contains(EaseConstant.AT_MARK)) {
            List atInfoList = EaseAtMessageHelper.get().getAtInfoList(chatDraft);
            if (!ListUtils.isEmpty(atInfoList)) {
                ConfigStore.putString("at_list_" + chatId, WhistleUtils.gson.toJson(atInfoList));
            }
        } else {
            ConfigStore.putString("at_list_" + chatId, "");
        }

        // The shared helper's pending list is cleared after saving, so the next chat set up starts
        // with no carried-over mentions.
        EaseAtMessageHelper.get().cleanToAtUserList();
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        // setupChat later makes this visible only for group chats, when chatType is 2.
        groupDetailView = (TextView) generateTextRightView(R.string.chat_group_detail);
        groupDetailView.setOnClickListener(new GroupDetailClickListener(this));
        return groupDetailView;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Order matters: the draft and read state are saved for the old chatId before setIntent
        // and setupChat replace it with the new chat.
        saveDraft();
        markConversationRead();
        setIntent(intent);
        setupChat();
        mainPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ChatLayoutListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (chatFragment != null) {
            chatFragment.hideTitleBar();
        }
        // Clears any system notification for this chat whenever the screen comes to the front.
        EaseUI.getInstance().getNotifier().cancelNotification(chatId);
        if (chatType == 2) {
            updateNotDisturbIcon(chatId);
            // 如果在群聊页面，删除@我的标记
            EaseAtMessageHelper.get().removeAtMeGroup(chatId);
        }
    }

    /**
     * Rebuilds the title view on every call, so onNewIntent gets fresh title widgets for the new
     * chat.
     */
    private void setupChat() {
        audioManager = WhistleApplication.getInstance().userManager;

        View titleCenterView = LayoutInflater.from(this).inflate(R.layout.chat_title_view_layout, null);
        titleView = (TextView) titleCenterView.findViewById(R.id.tv_title_name);
        voiceModeIcon = (ImageView) titleCenterView.findViewById(R.id.iv_voice_model_flag);
        notDisturbIcon = (ImageView) titleCenterView.findViewById(R.id.iv_not_disturb_flag);
        setTitleCenterView(titleCenterView);
        updateVoiceModeIcon();

        chatId = getIntent().getStringExtra("uid");
        if (chatId == null) {
            // Throws instead of finishing, so every caller must pass the "uid" extra.
            throw new NullPointerException("you must give me a jid");
        }
        LogUtils.debug(TAG, "input jid is " + chatId);

        // When "statusbar" is true, unread messages are marked read at once; the unread-changed
        // broadcast is sent even when the conversation is missing.
        if (getIntent().getBooleanExtra("statusbar", false)) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatId);
            if (conversation != null) {
                conversation.markAllMessagesAsRead();
            }
            BroadcastUtils.send("com.prirarix.whistle.converstion_unread_changed");
        }

        chatType = getIntent().getIntExtra("chatType", 1);
        if (chatType == 1) {
            chatName = getIntent().getStringExtra("name");
            setTitleText(chatName);
            if (application.chatDataManager.findUser(chatId) == null) {
                // Unknown users are fetched by the part of the id before the first underscore; for
                // example, "123_abc" requests user "123".
                HttpManager.getInstance().requestUserInfo(chatId.split("_")[0], null);
            }
        } else {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(chatId);

            // A group missing from the cache, or with at most one member, is refreshed on the
            // worker handler, while the title shows whatever is known now.
            if (group == null || group.getMembers().size() <= 1) {
                //群不存在 或者 群成员不足
                WhistleApplication.getInstance().workerHandler.post(new FetchGroupInfoTask(this));
            }
            if (group != null) {
                showGroupTitle(group);
                updateNotDisturbIcon(group.getGroupId());
            } else {
                // The raw id serves as the title until group info is available.
                setTitleText(chatId);
            }

            // Restores mentions that saveDraft stored as JSON, so @-targets picked before leaving
            // are still set on return.
            String atList = ConfigStore.getString("at_list_" + chatId, "");
            if (!TextUtils.isEmpty(atList)) {
                Type type = new AtUserListTypeToken(this).getType();
                List atInfoList = (List) WhistleUtils.gson.fromJson(atList, type);
                EaseAtMessageHelper.get().initToAtUserList(atInfoList);
            }
        }
        groupDetailView.setVisibility(chatType == 2 ? View.VISIBLE : View.GONE);

        String chatDraft = ConfigStore.getString("chat_draft_" + chatId, "");

        chatFragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putInt("chatType", chatType);
        args.putString("userId", chatId);
        args.putString("chat_draft", chatDraft);

        // Unread count, last message id and first @-me id are passed to the fragment unchanged; a
        // missing count defaults to 0 and a missing flag to false.
        args.putInt("newMsgCount", getIntent().getIntExtra("newMsgCount", 0));
        args.putString("lastMsgId", getIntent().getStringExtra("lastMsgId"));
        args.putBoolean("hasAtMeMsg", getIntent().getBooleanExtra("hasAtMeMsg", false));
        args.putString("firstAtMeMsgId", getIntent().getStringExtra("firstAtMeMsgId"));

        chatFragment.setArguments(args);
        chatFragment.hideTitleBar();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        // Adds the fragment on first setup and replaces it when onNewIntent switches chats, so the
        // container holds one ChatFragment.
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            trans.add(R.id.fragment_container, chatFragment).commit();
        } else {
            trans.replace(R.id.fragment_container, chatFragment).commit();
        }
    }

    void showGroupTitle(EMGroup group) {
        // A null group or member list falls back to a generic label; otherwise the count is
        // formatted in as text, so 5 members pass "5".
        if (group == null || group.getMembers() == null) {
            setTitleText(getString(R.string.user_group));
        } else {
            setTitleText(getString(R.string.group_chat_with_count, group.getMembers().size() + ""));
        }
    }

    private void setTitleText(String text) {
        titleView.setText(text);
    }

    final void updateVoiceModeIcon() {
        voiceModeIcon.setImageResource(audioManager.isEarphoneMode() ? R.drawable.icon_head_phone : R.drawable.icon_speaker_phone);
    }

    void updateNotDisturbIcon(String chatId) {
        // Uses INVISIBLE rather than GONE, so the icon keeps its space in the title row.
        boolean disturb = audioManager.isNotDisturb(chatId);
        notDisturbIcon.setVisibility(disturb ? View.VISIBLE : View.INVISIBLE);
    }
}
