/*
 * List view built on FanrRefreshListView that shows Hyphenate chat conversations through the inner
 * ConversationAdapter. setConversations adds the given list to the conversations field, then
 * builds a new adapter on the caller's list, and the adapter copies that list into its snapshot.
 * bindView fills each recycled row. Group rows take their name, head, silence flag and @-me flag
 * from the group manager, the user manager and EaseAtMessageHelper. Single rows take the contact
 * from the chat data cache, or else from the last received message's user_info attribute. Every
 * row then gets its unread badge, last-message digest, time and send-failure icon.
 * updateConversations and refresh post task objects to the view's message queue, so their work
 * runs on the UI thread after the current call returns.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.DateUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.common.widget.FanrRefreshListView;

public class WhistleConversationList extends FanrRefreshListView {

    protected Context context;
    /**
     * Receives each list passed to setConversations; the adapter itself is built on the caller's
     * list, not on this one.
     */
    protected List<EMConversation> conversations = new ArrayList<>();
    /**
     * Replaced by a new instance on every setConversations call.
     */
    public ConversationAdapter conversationAdapter;

    public WhistleConversationList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public WhistleConversationList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Declared as an inner class so that bindView can use
     * WhistleConversationList.this.getContext(); rows are inflated from
     * inflate_conversation_list_item.
     */
    public final class ConversationAdapter extends BaseItemAdapter {
        /**
         * Copy of the adapter's list, taken at construction and rebuilt on notifyDataSetChanged
         * while updatePending is false.
         */
        List<EMConversation> snapshot = new ArrayList<EMConversation>();
        List<EMConversation> conversations;
        private boolean updatePending;

        /**
         * Keeps the caller's list by reference and copies its current items into snapshot.
         */
        public ConversationAdapter(Context context, List<EMConversation> conversations) {
            super(context, conversations, R.layout.inflate_conversation_list_item);
            this.conversations = conversations;
            snapshot.addAll(conversations);
        }

        @Override
        public final void notifyDataSetChanged() {
            // Listeners are notified first, and then the snapshot is rebuilt from whatever the
            // list holds now.
            super.notifyDataSetChanged();
            if (!updatePending) {
                snapshot.clear();
                snapshot.addAll(conversations);
                updatePending = false;
            }
        }

        @Override
        public final void bindView(int position, ListHelper.ViewHolder holder) {
            final EMConversation conversation = (EMConversation) getItem(position);
            // The conversation id also serves as the key for the silence and @-me lookups, and as
            // the fallback row name.
            String chatId = conversation.conversationId();
            // 判断该会话是否为群聊
            if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                // 获取该群聊对应的 EMGroup 对象
                String groupId = conversation.conversationId();
                // Can be null when the group is not known locally. With a null group and the
                // network down, the local branch still runs, setting an empty name and calling
                // loadEMGroup(null). A known one-member group while online goes to the worker task
                // instead.
                EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);

                // 只有在群聊内成员大于1的时候，或者系统网络未连接的时候才通过本地来进行群头像的加载
                // 否则以异步方式进行群头像的加载
                if ((group != null
                        && group.getMembers().size() > 1)
                        || !WhistleUtils.isNetworkConnected(WhistleConversationList.this.getContext())) {
                    // 设置群名称
                    holder.getTextView(R.id.name).setText(group == null ? "" : group.getGroupName());
                    // 设置群头像
                    ((CustomHeadView) holder.getView(R.id.chv_head)).loadEMGroup(group);
                } else {
                    // 异步加载群信息以更新群头像
                    WhistleApplication.getInstance().workerHandler.post(new GroupHeadLoadTask(this, groupId, holder, conversation));
                }
                // 根据是否设置了免打扰，进行群免打扰消息标志的设置
                boolean isSilenced = WhistleApplication.getInstance().userManager.isGroupSilenced(chatId);
                // Rows are recycled, so each flag is set to either state on every bind.
                holder.getView(R.id.iv_silence_flag).setVisibility(isSilenced ? View.VISIBLE : View.GONE);
                // 判断该群聊中是否包含 @ 我的消息，并根据结果进行群聊 @ 我消息标志的设置
                if (EaseAtMessageHelper.get().hasAtMeMsg(chatId)) {
                    holder.getView(R.id.mentioned).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.mentioned).setVisibility(View.GONE);
                }
            } else {
                // 非群聊情况，直接获取本地缓存的联系人信息
                UserBean userBean = WhistleApplication.getInstance().chatDataManager.getUser(chatId);
                // 如果为 null
                if (userBean == null) {
                    // 从最近聊天消息中解析联系人相关信息
                    EMMessage lastMessage = conversation.getLastMessage();
                    // Only a received last message is parsed. If the current user sent the last
                    // message, userBean stays null and bindUserInfo shows the defaults.
                    if (lastMessage != null && lastMessage.direct() == EMMessage.Direct.RECEIVE) {
                        String attributeValue = null;
                        // 获取指定Key的String类型的扩展属性值
                        try {
                            // A HyphenateException from either lookup is printed and leaves
                            // attributeValue null for the next step.
                            attributeValue = lastMessage.getStringAttribute("user_info");
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                        // 取不到String类型的值时，再以JSONObject类型获取
                        if (null == attributeValue) {
                            try {
                                attributeValue = lastMessage.getJSONObjectAttribute("user_info").toString();
                            } catch (HyphenateException e) {
                                e.printStackTrace();
                            }
                        }
                        // 对获取到的扩展属性值进行尝试解析
                        if (attributeValue != null) {
                            // 使用Gson对JSON数据进行解析,得到消息发出方的联系人信息
                            userBean = WhistleUtils.gson.fromJson(attributeValue, UserBean.class);

                            // The bean is cached under its own user_id rather than chatId, so a
                            // later bind finds it through chatId only when the two ids match.
                            if (userBean != null) {
                                // 缓存消息发出方的联系人信息
                                WhistleApplication.getInstance().chatDataManager.putUser(userBean.getUser_id(), userBean);
                            }
                        }
                    }
                    // 进行消息会话列表联系人相关信息的绑定以及设置
                    bindUserInfo(chatId, userBean, holder);
                } else {
                    // 进行消息会话列表联系人相关信息的绑定以及设置
                    bindUserInfo(chatId, userBean, holder);
                }
                // 隐藏群聊消息免打扰标志和@我标志
                holder.getView(R.id.iv_silence_flag).setVisibility(View.GONE);
                // Single-chat rows clear the group-only flags that a recycled group row may have
                // left visible.
                holder.getView(R.id.mentioned).setVisibility(View.GONE);
            }

            // For example, 5 unread in a silenced group shows the dot and hides the count text,
            // even though that text is set to 5. Unsilenced groups and single chats show the
            // number. With 0 unread the count is made INVISIBLE, which keeps its space in the row,
            // unlike GONE.
            if (conversation.getUnreadMsgCount() > 0) {
                // 显示未读信息条数
                holder.getTextView(R.id.unread_msg_number).setText(String.valueOf(conversation.getUnreadMsgCount()));
                // 如果是群聊
                if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                    // 对当前会话对应的群聊是否设置免打扰的操作结果进行获取
                    boolean isSilenced = WhistleApplication.getInstance().userManager.isGroupSilenced(chatId);
                    // 根据该群是否设置了免打扰进行未读消息标志的设置
                    if (isSilenced) {
                        // 如果设置了免打扰则显示小圆点以取代数字
                        holder.getView(R.id.unread_tip).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.unread_msg_number).setVisibility(View.GONE);
                    } else {
                        // 正常显示未读消息数量
                        holder.getView(R.id.unread_tip).setVisibility(View.GONE);
                        holder.getTextView(R.id.unread_msg_number).setVisibility(View.VISIBLE);
                    }
                } else {
                    // 非群聊正常显示未读消息数量
                    holder.getView(R.id.unread_tip).setVisibility(View.GONE);
                    holder.getTextView(R.id.unread_msg_number).setVisibility(View.VISIBLE);
                }
            } else {
                // 不显示未读信息条数
                holder.getTextView(R.id.unread_msg_number).setVisibility(View.INVISIBLE);
                // 不显示群聊未读消息小圆点标志
                holder.getView(R.id.unread_tip).setVisibility(View.GONE);
            }

            // When the conversation has no messages, the message text, time and failure icon are
            // not written on this bind.
            if (conversation.getAllMsgCount() != 0) {
                EMMessage lastMessage = conversation.getLastMessage();
                // 显示最近一条消息的提示文本
                Spannable span;
                // 判断该会话是否为群聊
                if (conversation.getType() == EMConversation.EMConversationType.GroupChat
                        && lastMessage.direct() != EMMessage.Direct.SEND) {
                    // 群聊中不是自己发出的消息，在摘要前加上发送者的名称
                    String lastMessageNickName = "";
                    // Only a sender found in the chat data cache adds a prefix of their name plus
                    // ":" to the digest; otherwise the digest is shown alone.
                    String lastMsgFromId = lastMessage.getFrom();
                    // 获取最近一条消息发送者的联系人信息
                    UserBean user = WhistleApplication.getInstance().chatDataManager.getUser(lastMsgFromId);
                    // 判断本地是否有发送者的缓存记录
                    if (null != user) {
                        lastMessageNickName = user.getName() + ":";
                    }
                    span = EaseSmileUtils.getSmiledText(WhistleConversationList.this.getContext(),
                            lastMessageNickName + EaseCommonUtils.getMessageDigest(lastMessage, WhistleConversationList.this.getContext()));
                } else {
                    span = EaseSmileUtils.getSmiledText(WhistleConversationList.this.getContext(),
                            EaseCommonUtils.getMessageDigest(lastMessage, WhistleConversationList.this.getContext()));
                }
                // 以特殊标志进行最近一条消息提示文本的设置
                holder.getTextView(R.id.message).setText(span, TextView.BufferType.SPANNABLE);

                // 显示最近一条消息的发送时间
                holder.getTextView(R.id.time)
                        .setText(DateUtils.formatTime(DateUtils.convertTime(lastMessage.getMsgTime())));
                // 如果最近一条消息的发送状态为失败且发送方为当前登录用户
                if (lastMessage.direct() == EMMessage.Direct.SEND
                        && lastMessage.status() == EMMessage.Status.FAIL) {
                    // Shown only for the current user's own message whose status is FAIL.
                    holder.getView(R.id.msg_state).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.msg_state).setVisibility(View.GONE);
                }
            }
        }

        /**
         * 进行单条消息会话列表联系人相关信息的绑定以及设置
         *
         * @param chatId   对应消息发送方的ID
         * @param userBean 对应消息发送方的用户信息
         * @param holder   此次进行数据显示的 ListView 的 ViewHolder
         */
        private void bindUserInfo(String chatId, UserBean userBean, ListHelper.ViewHolder holder) {
            // 对获取到的消息发送方用户信息进行判断
            if (userBean == null) {
                // 设置默认的头像
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.chat_head_default)), ((CustomHeadView) holder.getView(R.id.chv_head)).headImage, ImageLoaderUtils.exifHeadOptions);
                // 设置默认用户名
                ((CustomHeadView) holder.getView(R.id.chv_head)).nameText.setVisibility(View.GONE);
                // With no user info, the head shows the default drawable (wrapped as a drawable
                // URI for ImageLoader), its name label is hidden, and the raw chatId stands in as
                // the row name.
                holder.getTextView(R.id.name).setText(chatId);
            } else {
                ((CustomHeadView) holder.getView(R.id.chv_head)).nameText.setVisibility(View.VISIBLE);
                // 设置用户头像
                ((CustomHeadView) holder.getView(R.id.chv_head)).loadUser(userBean);
                // 设置用户昵称
                holder.getTextView(R.id.name).setText(userBean.getName());
            }
        }
    }

    /**
     * Each call adds to the field list, then creates a fresh adapter over the argument list and
     * sets it.
     */
    public final void setConversations(final List<EMConversation> conversations) {
        this.conversations.addAll(conversations);
        conversationAdapter = new ConversationAdapter(context, conversations);
        setAdapter(conversationAdapter);
    }

    /**
     * 刷新消息会话列表的数据
     *
     * @param newConversations 需要刷新的数据对应的列表
     */
    public final void updateConversations(final List<EMConversation> newConversations) {
        // 投递任务来进行 ListView 数据的刷新显示工作
        this.post(new UpdateConversationsTask(this, newConversations));
    }

    /**
     * 投递任务来进行 ListView 数据的刷新显示工作
     */
    public final void refresh() {
        // 投递任务来进行 ListView 数据的刷新显示工作
        this.post(new RefreshConversationsTask(this));
    }
}
