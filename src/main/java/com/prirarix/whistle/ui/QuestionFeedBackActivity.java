/*
 * Collects user feedback and sends it through the Umeng FeedbackAgent's default conversation: a
 * category picked from a radio group, an optional description and a contact text. onCreate wires
 * the views and syncs the conversation. For a user other than the default one, it also stores that
 * user's non-empty profile fields as a JSON string under "hidden_info" in the agent's user info.
 * The submit view comes from createRightView and is enabled only while a category is checked and
 * the contact text is non-empty. submitFeedback saves the contact, adds the reply, syncs, and
 * closes the screen half a second later.
 */
package com.prirarix.whistle.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.widget.WhistleToast;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *意见反馈
 */
public class QuestionFeedBackActivity extends IphoneTitleBarActivity {

    private TextView qqGroupView;
    private UserBean user;
    EditText descriptionEdit, contactEdit;
    View submit;

    /**
     * Builds the message from the category line and adds the description line only when the
     * description is not blank after trimming; the appended text itself is the untrimmed one.
     */
    private void submitFeedback() {
        String content = "问题分类：" + cat;
        if (!TextUtils.isEmpty(descriptionEdit.getText().toString().trim())) {
            content = content + "\n\r\t问题描述：" + descriptionEdit.getText().toString();
        }
        String contactText = contactEdit.getText().toString();
        // The agent's existing user info and contact map are reused when present, so the "contact"
        // key sits next to keys already there, such as hidden_info from onCreate, instead of
        // replacing them.
        UserInfo userInfo = fb.getUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        Map<String, String> contact = userInfo.getContact();
        if (contact == null) {
            contact = new HashMap<>();
        }
        contact.put("contact", contactText);
        userInfo.setContact(contact);
        fb.setUserInfo(userInfo);
        fb.updateUserInfo();
        if (!TextUtils.isEmpty(content)) {
            conversation.addUserReply(content);
            conversation.sync(null);
        }
        WhistleToast.show(this, R.string.question_feedback_successfully);
        // RESULT_OK is set before finish is queued; finish then runs 500 ms later on the main
        // looper, after the success toast has been shown.
        setResult(RESULT_OK);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.question_feedback);
        setContentView(R.layout.activity_question_feedback_layout);
        boolean selectDefault = getIntent().getBooleanExtra("need_select", false);
        fb = new FeedbackAgent(this);
        conversation = fb.getDefaultConversation();
        conversation.sync(null);

        user = application.getCurrentUser();

        mRadioGroup = (RadioGroup) findViewById(R.id.rg);
        // The checked-change listener is attached only further down, so checking rb2 here does not
        // fire it, and cat has to be copied from the button label here.
        if (selectDefault) {
            mCheckedRadioButton2 = (RadioButton) findViewById(R.id.rb2);
            mCheckedRadioButton2.setChecked(true);
            cat = mCheckedRadioButton2.getText().toString();
        }
        descriptionEdit = (EditText) findViewById(R.id.et_question_desc);
        contactEdit = (EditText) findViewById(R.id.et_user_connect);
        qqGroupView = (TextView) findViewById(R.id.tv_feed_qq_group);

        mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Keeps cat in step with the checked button's label and re-evaluates the submit
                // rule, since a check change can satisfy its second half.
                RadioButton checkedButton = (RadioButton) group.findViewById(checkedId);
                cat = checkedButton.getText().toString();
                submit.setEnabled(!TextUtils.isEmpty(contactEdit.getText().toString())
                        && mRadioGroup.getCheckedRadioButtonId() != -1);
            }
        });
        
        // 拼接好QQ号单击后拷贝到手机系统剪切板
        qqGroupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text as currently shown in the group view.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(null, qqGroupView.getText().toString()));
                WhistleToast.show(QuestionFeedBackActivity.this, R.string.copy_success);
            }
        });

        // Sets submit's starting state from the same rule as the listeners: contact text non-empty
        // and a checked id other than -1, which RadioGroup returns when nothing is checked. With
        // need_select true and an empty contact, submit stays disabled until text is typed.
        submit.setEnabled(!TextUtils.isEmpty(contactEdit.getText().toString())
                && mRadioGroup.getCheckedRadioButtonId() != -1);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Only the contact field is watched, so edits to the description never change whether
            // submit is enabled.
            @Override
            public void afterTextChanged(Editable s) {
                submit.setEnabled(!TextUtils.isEmpty(contactEdit.getText().toString())
                        && mRadioGroup.getCheckedRadioButtonId() != -1);
            }
        };
        contactEdit.addTextChangedListener(textWatcher);

        // Compares by reference with the default user, so only a UserBean instance other than that
        // one takes this path.
        if (user != UserBean.getDefaultUser()) {
            JSONObject header = new JSONObject();

            String name = user.getName();
            String email = user.getEmail();
            String phone = user.getCelphone();
            String jid = user.getJid();
            String landline = user.getLandline();

            // Each profile field is added only when non-empty, so the JSON holds between zero and
            // five keys.
            if (!TextUtils.isEmpty(name))
                JsonUtils.put(header, "name", name);
            if (!TextUtils.isEmpty(email))
                JsonUtils.put(header, "email", email);
            if (!TextUtils.isEmpty(phone))
                JsonUtils.put(header, "phone", phone);
            if (!TextUtils.isEmpty(jid))
                JsonUtils.put(header, "jid", jid);
            if (!TextUtils.isEmpty(landline))
                JsonUtils.put(header, "landline", landline);

            UserInfo info = new UserInfo();
            Map<String, String> contact = info.getContact();
            if (contact == null)
                contact = new HashMap<>();

            // When no field was added, the agent's user info is left untouched; otherwise a fresh
            // UserInfo holding only hidden_info replaces it.
            if (header.keys().hasNext()) {
                contact.put("hidden_info", header.toString());
                info.setContact(contact);
                fb.setUserInfo(info);
                fb.updateUserInfo();
            }
        }
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        // Keeps the generated view in submit, which onCreate and both listeners enable or disable.
        submit = generateTextRightView("提交");
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        return submit;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, QuestionFeedBackActivity.class));
    }
    
    @Override
    public void finish() {
        // Hides the soft keyboard on every finish, including the delayed one after submitting.
        WhistleUtils.hideSoftKeyboard(this);
        super.finish();
    }

    /**
     * Label of the checked category; stays null until a button is checked or preselected.
     */
    String cat;
    RadioGroup mRadioGroup;
    FeedbackAgent fb;
    Conversation conversation;

    private RadioButton mCheckedRadioButton2;
}
