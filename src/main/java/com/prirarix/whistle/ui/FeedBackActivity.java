/*
 * Collects feedback text and a contact method and submits them through the Umeng feedback agent.
 * onCreate opens the agent's default conversation. For a signed-in user it also attaches their
 * profile fields as JSON under "hidden_info", prefills the contact with the phone number and shows
 * a clickable group number. Text watchers on both inputs and a character listener on the content
 * field are attached, and the commit button is built in createRightView. commit validates the
 * input in a fixed order, stores the contact, adds the text as a user reply, syncs and closes the
 * screen after 500 ms.
 */
package com.prirarix.whistle.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.baselib.widget.AnanEditText;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends SwipeBackActivity {
    EditText contactEdit;
    AnanEditText contentEdit;
    /** 输入框输入字数限制 */
    TextView wordsLimitView;
    /** 提交按钮 */
    TextView commitView;
    private TextView qqGroupView;
    FeedbackAgent feedbackAgent;
    Conversation conversation;
    private UserBean currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.advice_feedback);
        setContentView(R.layout.feed_back_activity);

        contactEdit = (EditText) findViewById(R.id.number_et);
        contactEdit.setFocusable(true);
        qqGroupView = (TextView) findViewById(R.id.tv_feedback_qq_group);
        wordsLimitView = (TextView) findViewById(R.id.comment_words_limit);
        // The counter starts at 140; commit parses its text back as an integer and treats a
        // negative value as over length.
        wordsLimitView.setText(String.valueOf(140));
        //内容
        contentEdit = (AnanEditText) findViewById(R.id.content_et);
        feedbackAgent = new FeedbackAgent(this);
        conversation = feedbackAgent.getDefaultConversation();
        // Synced once on open with no listener; commit syncs again after adding a reply.
        conversation.sync(null);

        currentUser = application.getCurrentUser();
        // A reference comparison against the default user object; only a real signed-in user gets
        // profile data and the group link.
        if(currentUser != UserBean.getDefaultUser()) {
            String name = currentUser.getName();
            String email = currentUser.getEmail();
            String phone = currentUser.getCelphone();
            String jid = currentUser.getJid();
            String landline  = currentUser.getLandline();
            com.umeng.fb.model.UserInfo userInfo = new com.umeng.fb.model.UserInfo();
            // The contact map of a new UserInfo may be null, so an empty map is created in that
            // case.
            Map<String, String> contactMap = userInfo.getContact();
            if(contactMap == null) {
                contactMap = new HashMap<String, String>();
            }
            // Only non-empty profile fields go into the JSON, e.g. a user with just name and email
            // gives {"name":...,"email":...}; an empty object adds no "hidden_info" key.
            JSONObject hiddenInfoJsonObject = new JSONObject();
            if(!TextUtils.isEmpty(name)) {
                JsonUtils.put(hiddenInfoJsonObject, "name", name);
            }
            if(!TextUtils.isEmpty(email)) {
                JsonUtils.put(hiddenInfoJsonObject, "email", email);
            }
            if(!TextUtils.isEmpty(phone)) {
                JsonUtils.put(hiddenInfoJsonObject, "phone", phone);
            }
            if(!TextUtils.isEmpty(jid)) {
                JsonUtils.put(hiddenInfoJsonObject, "jid", jid);
            }
            if(!TextUtils.isEmpty(landline)) {
                JsonUtils.put(hiddenInfoJsonObject, "landline", landline);
            }
            if(hiddenInfoJsonObject.keys().hasNext()) {
                contactMap.put("hidden_info", hiddenInfoJsonObject.toString());
            }
            userInfo.setContact(contactMap);
            feedbackAgent.setUserInfo(userInfo);
            // The profile is applied here on opening, separately from the contact that commit
            // writes later.
            feedbackAgent.updateUserInfo();
            contactEdit.setText(currentUser.getCelphone());
            String preffix = getString(R.string.feedback_qq_group);
            String suffix  = getString(R.string.qq_group_number);
            final String feedbackQqGroupContent = preffix + suffix;
            SpannableStringBuilder ssb = new SpannableStringBuilder(feedbackQqGroupContent);
            final QqGroupClickableSpan groupClickableSpan = new QqGroupClickableSpan(this, suffix);
            // Only the number is clickable, because the span runs from the end of the prefix to
            // the end of the text, e.g. a 10-character prefix and an 8-character number give a
            // span over characters 10 to 18.
            ssb.setSpan(groupClickableSpan, preffix.length(), feedbackQqGroupContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            qqGroupView.setText(ssb);
            qqGroupView.setMovementMethod(new LinkMovementMethod());//否则点击不生效
            qqGroupView.setFocusable(false);
        }

        //关于按钮状态监听
        commitView.setEnabled(!TextUtils.isEmpty(contactEdit.getText().toString()) && !TextUtils.isEmpty(contentEdit.getText().toString()));
        // A single watcher instance serves both inputs.
        InputTextWatcher watcher = new InputTextWatcher(this);
        contactEdit.addTextChangedListener(watcher);
        contentEdit.addTextChangedListener(watcher);
        contentEdit.addCharChangeListener(new CharChangeListener2(this));
        // 清除焦点后延迟重新获取焦点
        contentEdit.clearFocus();
        // Focus returns to the content field 100 ms later through a handler on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                contentEdit.requestFocus();
            }
        }, 100);
    }

    /**
     * The checks run in order, and the first failure shows its toast and stops: empty content,
     * negative counter, whitespace-only content, empty trimmed contact. For example, content "   "
     * passes the first check but fails the third.
     */
    void commit() {
        String content = contentEdit.getText().toString();
        String contact = contactEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.fromRes(this, R.string.feedback_content_not_null, 0).show();
        } else if (Integer.parseInt(wordsLimitView.getText().toString()) < 0) {
            ToastUtils.fromRes(this, R.string.content_too_long, 0).show();
        } else if (contentEdit.getText().toString().trim().length() == 0) {
            ToastUtils.fromRes(this, R.string.feedback_content_not_null, 0).show();
        } else if (TextUtils.isEmpty(contact)) {
            ToastUtils.fromRes(this, R.string.contact_method_not_null, 0).show();
        } else {
            // The stored user info and its contact map are reused when present, so existing
            // entries stay and only the "contact" key is written.
            UserInfo userInfo = feedbackAgent.getUserInfo();
            if (userInfo == null) {
                userInfo = new UserInfo();
            }
            Map<String, String> contactMap = userInfo.getContact();
            if (contactMap == null) {
                contactMap = new HashMap<String, String>();
            }
            if (TextUtils.isEmpty(contact)) {
                contactMap.remove("contact");
            } else {
                contactMap.put("contact", contact);
            }
            userInfo.setContact(contactMap);
            feedbackAgent.setUserInfo(userInfo);
            feedbackAgent.updateUserInfo();
            if (!TextUtils.isEmpty(content)) {
                // The untrimmed content becomes the user reply, and the conversation is synced
                // right after.
                conversation.addUserReply(content);
                conversation.sync(null);
            }
            ToastUtils.fromRes(this, R.string.feedback_commit_succeed, 0).show();
            // finish is delayed by 500 ms on the main looper, after the success toast has been
            // shown.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500L);
        }
    }

    @Override
    protected View createLeftView() {
        View leftView = generateDefaultLeftView();
        return leftView;
    }

    @Override
    protected View createRightView() {
        // commitView is assigned here; onCreate reads it to set the button's initial enabled
        // state, which is true only when both fields are non-empty.
        commitView = (TextView) generateTextRightView(R.string.commit);
        commitView.setOnClickListener(new CommitClickListener(this));
        return commitView;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, including the delayed one from commit.
        WhistleUtils.onActivityFinish(this);
    }
}
