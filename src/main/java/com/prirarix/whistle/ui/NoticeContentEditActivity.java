/*
 * Edits the title, content, organizer and date of a notice. The four fields are prefilled from
 * string extras of the intent, and the original values are kept so that isContentChanged can tell
 * whether anything was edited. The title, organizer and date fields are each capped at 24
 * characters, while the content field takes focus. The discard and save buttons, a global layout
 * listener and a runnable delayed by 600 ms are each given this activity. The screen zooms in when
 * it opens, and on finish it zooms out and hides the soft keyboard.
 */
package com.prirarix.whistle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.widget.ResetTextStyleEditText;
import com.prirarix.baselib.widget.AnanEditText;

/**
 * 编辑公告的时候进入编辑内容的页面
 * <p>
 * extra type: String
 * extra_key:INTENT_NOTICE_TITLE , value:标题内容
 * extra_key:INTENT_NOTICE_CONTENT , value:公告内容
 * extra_key:INTENT_NOTICE_ORG , value:主办单位
 * extra_key:INTENT_NOTICE_DATE , value:活动时间
 */
public class NoticeContentEditActivity extends IphoneTitleBarActivity {

    AnanEditText titleEdit;

    ResetTextStyleEditText contentEdit;

    AnanEditText organizationEdit;

    AnanEditText dateEdit;

    String originalTitle;

    String originalContent;

    String originalOrganization;

    String originalDate;

    /**
     * 任一输入框的内容与打开页面时不同即视为已修改
     */
    static boolean isContentChanged(NoticeContentEditActivity activity) {
        // A missing extra leaves its original value null, and equals(null) is false, so that field
        // always counts as changed, even when it is empty.
        return !activity.titleEdit.getText().toString().equals(activity.originalTitle)
                || !activity.contentEdit.getText().toString().equals(activity.originalContent)
                || !activity.organizationEdit.getText().toString().equals(activity.originalOrganization)
                || !activity.dateEdit.getText().toString().equals(activity.originalDate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle("");
        setContentView(R.layout.notice_content_edit_activity);
        titleEdit = (AnanEditText) findViewById(R.id.notice_title);
        // The 24-character limit and input limiting are set through AnanEditText on each of the
        // three single-line fields.
        titleEdit.setMaxLength(24);
        titleEdit.setInputLimited(true);
        contentEdit = (ResetTextStyleEditText) findViewById(R.id.notice_content);
        // The content field is given focus, so editing starts in the body rather than the title.
        contentEdit.requestFocus();
        organizationEdit = (AnanEditText) findViewById(R.id.notice_organization);
        organizationEdit.setMaxLength(24);
        organizationEdit.setInputLimited(true);
        dateEdit = (AnanEditText) findViewById(R.id.notice_date);
        dateEdit.setMaxLength(24);
        dateEdit.setInputLimited(true);

        Intent intent = getIntent();
        titleEdit.setText(intent.getStringExtra("INTENT_NOTICE_TITLE"));
        // TextView treats a null text as empty, so a missing extra gives length 0 here and the
        // caret goes to position 0; otherwise it goes to the end of the text.
        titleEdit.setSelection(titleEdit.getText().toString().length());

        // Unlike the other three fields, the content field gets no explicit caret position.
        contentEdit.setText(intent.getStringExtra("INTENT_NOTICE_CONTENT"));

        organizationEdit.setText(intent.getStringExtra("INTENT_NOTICE_ORG"));
        organizationEdit.setSelection(organizationEdit.getText().toString().length());

        dateEdit.setText(intent.getStringExtra("INTENT_NOTICE_DATE"));
        dateEdit.setSelection(dateEdit.getText().toString().length());

        // The originals are read from the raw extras, not from the fields, so the comparison in
        // isContentChanged is against exactly what the caller passed.
        originalTitle = intent.getStringExtra("INTENT_NOTICE_TITLE");
        originalContent = intent.getStringExtra("INTENT_NOTICE_CONTENT");
        originalOrganization = intent.getStringExtra("INTENT_NOTICE_ORG");
        originalDate = intent.getStringExtra("INTENT_NOTICE_DATE");

        final View initalPage = findViewById(R.id.activity_root);
        // The root view is passed along so the listener can measure it; a global layout listener
        // fires on every layout pass until it is removed.
        initalPage.getViewTreeObserver().addOnGlobalLayoutListener(new ContentEditLayoutListener(this, initalPage));

        // The runnable runs on the application's main handler 600 ms after onCreate.
        application.mainHandler.postDelayed(new ContentEditDelayedRunnable(this), 600);
    }

    @Override
    protected void showEnterAnimation() {
        // The new screen zooms in, and the screen underneath gets no exit animation.
        overridePendingTransition(R.anim.zoom_in, 0);
    }

    @Override
    protected View createLeftView() {
        View closeBtn = generateTextLeftView("废弃");
        closeBtn.setOnClickListener(new ContentEditDiscardListener(this));
        return closeBtn;
    }

    @Override
    protected View createRightView() {
        View btn = generateTextRightView("保存");
        btn.setOnClickListener(new ContentEditSaveListener(this));
        return btn;
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is overridden after super.finish so that zoom_out applies to this closing
        // screen.
        overridePendingTransition(0, R.anim.zoom_out);
        WhistleUtils.hideSoftInput(NoticeContentEditActivity.this);
    }
}
