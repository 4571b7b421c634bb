/*
 * Shows the user's conversation list inside a ConversationFragment. A custom title bar carries a
 * headphone or speaker icon, and a right button starts a new conversation. onCreate registers the
 * activity as a Hyphenate chat message listener and as a receiver for three app broadcasts.
 * onDestroy undoes both, so these registrations last as long as the activity. New-message
 * callbacks are posted to the main thread with runOnUiThread; the other listener callbacks do
 * nothing.
 */
package com.prirarix.whistle.ui;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.ui.fragment.ConversationFragment;
import com.prirarix.whistle.common.utils.BroadcastUtils;

import java.util.List;

/**
 * <ul>
 * 功能：会话主页，列表显示
 * <li>右上角有一个创建会话的按钮</li>
 * <li>此外会有网络异常/加载中布局</li>
 * <li>其他方面请移步：{@link ConversationFragment}</li>
 * 
 */
public class ConversationListActivity extends SwipeBackActivity implements com.hyphenate.EMMessageListener {
	/** 会话Fragment */
	ConversationFragment conversationFragment;
	/** 显示层 */
	private FragmentManager fragmentManager;
	/**
	 * 广播接受动作
	 * <li>创建会话
	 * <li>群组信息拉取成功
	 * <li>未读消息数量变化
	 * 
	 * @see BroadcastReceiver
	 */
	private BroadcastReceiver conversationReceiver = new ConversationReceiver(this);
	private ImageView voiceModelFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whistle_conversation_list);
		View titleView = LayoutInflater.from(this).inflate(R.layout.chat_title_view_layout, null);
		TextView tvTitleName = (TextView) titleView.findViewById(R.id.tv_title_name);
		tvTitleName.setText(R.string.my_personal_msg);
		voiceModelFlag = (ImageView) titleView.findViewById(R.id.iv_voice_model_flag);
		setTitleCenterView(titleView);
		// The icon is set before the fragment is added, so it is correct on first display;
		// onResume repeats the call.
		refreshVoiceModelIcon();
		// 显示会话列表
		conversationFragment = new ConversationFragment();
		fragmentManager = getSupportFragmentManager();
		// replace rather than add clears anything already in the container before the list is
		// shown.
		fragmentManager.beginTransaction().replace(R.id.fragment_container, conversationFragment).commit();
		// 接收消息
		EMClient.getInstance().chatManager().addMessageListener(this);
		// 网络异常/加载中提示用户重新加载。这是一个点击事件
		setLoadingViewListener(new LoadingRetryListener(this));
		// 注册广播
		BroadcastUtils.registerReceiver(conversationReceiver, "com.prirarix.whistle.action_create_conversation",
				"com.prirarix.whistle.action_fetch_group_info_succeed", "com.prirarix.whistle.converstion_unread_changed");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the fragment's own title bar stays hidden whenever the
		// screen returns.
		conversationFragment.hideTitleBar();
		// 刷新语音模式图标
		refreshVoiceModelIcon();
	}

	/**
	 * The headphone setting is read from the shared user manager on each call, so a change made
	 * elsewhere appears the next time this screen resumes.
	 */
	private void refreshVoiceModelIcon() {
		boolean useHeadPhone = WhistleApplication.getInstance().userManager.isUseHeadPhone();
		voiceModelFlag.setImageResource(useHeadPhone ? R.drawable.icon_head_phone : R.drawable.icon_speaker_phone);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener here pairs with its registration in onCreate, so the chat client
		// stops calling back into a destroyed activity.
		EMClient.getInstance().chatManager().removeMessageListener(this);
		// 移除广播
		BroadcastUtils.unregisterReceiver(conversationReceiver);
	}

	@Override
	protected View createLeftView() {
		return super.generateDefaultLeftView();
	}

	@Override
	protected View createRightView() {
		TextView rightTv = (TextView) generateTextRightView(R.string.create_new_conversation);
		rightTv.setOnClickListener(new CreateConversationClickListener(this));

		return rightTv;
	}

	@Override
	public void onCmdMessageReceived(List<EMMessage> messages) {
	}

	/**
	 * <li>有新消息时在主线程处理</li>
	 */
	public void onMessageReceived(List<EMMessage> messages) {
		// The message list is not passed on; the runnable receives only the activity.
		runOnUiThread(new MessageReceivedRunnable(this));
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
