/*
 * Saves the notice draft to preferences without blocking the UI. onPreExecute shows a loading
 * dialog and copies the text fields. doInBackground builds new notice beans and writes them, with
 * SMS settings and the receiver selection, through the activity's preferences editor, then
 * commits. onPostExecute dismisses the dialog and finishes the activity. The background step
 * replaces the activity's noticeBean and noticeContent.
 */
package com.prirarix.whistle.module.notice.view;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.entity.NoticeFileInfo;
import com.prirarix.whistle.common.manager.FilterExclusionStrategy;
import com.prirarix.whistle.common.manager.SelectionManager;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

final class SaveNoticeTask extends AsyncTask {
    final NoticePublishActivity activity;
    private Dialog progressDialog;
    /**
     * These copies are filled on the UI thread in onPreExecute, so the background step reads
     * strings rather than EditTexts.
     */
    String content = null;
    String title = null;
    String signature = null;
    String signatureTime = null;
    String timeText = null;
    String location = null;

    SaveNoticeTask(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return saveNotice();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The dialog was created in onPreExecute, which always runs before this.
        this.progressDialog.dismiss();
        this.activity.finish();
    }

    @Override
    protected final void onPreExecute() {
        this.progressDialog = WhistleUtils.showLoadingDialog(this.activity, "", Boolean.valueOf(false));
        this.content = this.activity.contentEdit.getText().toString();
        this.title = this.activity.titleEdit.getText().toString();
        this.signature = this.activity.signatureEdit.getText().toString();
        this.signatureTime = this.activity.signatureDateEdit.getText().toString();
        this.timeText = this.activity.activityTimeText.getText().toString();
        this.location = this.activity.locationEdit.getText().toString();
    }

    private Void saveNotice() {
        // New beans are built on each run, so values from an earlier save do not carry over.
        this.activity.noticeBean = new NoticeBean();
        this.activity.noticeContent = new NoticeContentBean();
        List<String> context = new ArrayList<>();
        // The message list is set only for non-empty content; otherwise the message is left unset.
        if (!TextUtils.isEmpty(this.content)) {
            context.add(this.content);
            this.activity.noticeContent.setMessage(context);
        }
        this.activity.noticeBean.setTitle(this.title);
        this.activity.noticeBean.setIs_receipt(this.activity.isReceipt);
        // The scheduled time is parsed with the activity's dateTimeFormat into epoch milliseconds.
        // A parse failure only prints the stack trace, leaving send_time unset, and the save
        // continues.
        if (!TextUtils.isEmpty(this.activity.scheduledTime)) {
            try {
                this.activity.noticeBean.setSend_time(this.activity.dateTimeFormat.parse(this.activity.scheduledTime).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        this.activity.noticeBean.setIs_authoritative(this.activity.isAuthoritative);
        this.activity.noticeContent.setSignature(this.signature);
        this.activity.noticeContent.setSignatureTime(this.signatureTime);
        // Time and location are saved only when that section is enabled. A time text that fails to
        // parse leaves time unset but location is still saved.
        if (this.activity.isTimeLocationEnabled) {
            try {
                this.activity.noticeContent.setTime(this.activity.dateTimeFormat.parse(this.timeText).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            this.activity.noticeContent.setLocation(this.location);
        }
        // Both lists are always set and non-null, empty when nothing is attached.
        List<String> imgUrls = new ArrayList<>();
        if (!CollectionUtils.isEmpty(this.activity.picAttachmentHelper.imagePaths)) {
            imgUrls.addAll(this.activity.picAttachmentHelper.imagePaths);
        }
        List<NoticeFileInfo> fileUrls = new ArrayList<>();
        if (!CollectionUtils.isEmpty(this.activity.fileAttachmentHelper.files)) {
            fileUrls.addAll(this.activity.fileAttachmentHelper.files);
        }
        this.activity.noticeContent.setImg_path(imgUrls);
        this.activity.noticeContent.setFile(fileUrls);
        // The content bean is stored as a JSON string inside the notice bean, so the notice_bean
        // entry below holds it encoded twice.
        this.activity.noticeBean.setMsg_content(WhistleUtils.gson.toJson(this.activity.noticeContent));
        this.activity.noticeBean.setReceipt_opt_json(this.activity.receiptOptionJson);
        if (!TextUtils.isEmpty(this.activity.smsContent)) {
            this.activity.noticeBean.setSms_content(this.activity.smsContent);
            // The send-time flag is stored only alongside non-empty SMS content.
            this.activity.preferencesEditor.putInt("key_sms_send_time_flag", this.activity.smsSendTimeFlag);
        }
        // The check state is written only when it differs from the server's default. When they
        // match, nothing is written here.
        if (this.activity.smsCheckBox.isChecked() != this.activity.serverSmsSendOpen) {
            this.activity.preferencesEditor.putBoolean("key_sms_send_check_state", this.activity.smsCheckBox.isChecked());
        }
        this.activity.preferencesEditor.putString("notice_bean", WhistleUtils.gson.toJson(this.activity.noticeBean));
        SharedPreferences.Editor edit = this.activity.preferencesEditor;
        SelectionManager selectionManager = this.activity.selectionManager;
        // The org tree is always written. The selection entries are written only when there is a
        // selection, and each one only when the activity's matching list is non-empty.
        edit.putString("ORG_TREE", WhistleUtils.gson.toJson(selectionManager.orgTree));
        if (this.activity.selectionManager.hasSelection()) {
            edit.putString("SELECT_PATH_JSON", WhistleUtils.gson.toJson(selectionManager.selectPath));
            if (this.activity.selectedCustomOrgs.size() > 0) {
                edit.putString("SELECT_CUSTOM_ORG_JSON", WhistleUtils.gson.toJson(selectionManager.selectedCustomOrgs));
            }
            if (this.activity.selectedAdhocs.size() > 0) {
                edit.putString("SELECT_ADHOC_JSON", WhistleUtils.gson.toJson(selectionManager.selectedAdhocs));
            }
            if (this.activity.selectedLabels.size() > 0) {
                edit.putString("SELECT_LABEL_JSON", WhistleUtils.gson.toJson(selectionManager.selectedLabels));
            }
            if (this.activity.selectedOrgs.size() > 0) {
                edit.putString("SELECT_ORG_JSON", WhistleUtils.gson.toJson(selectionManager.selectedOrgs));
            }
            if (this.activity.selectedUsers.size() > 0) {
                edit.putString("SELECT_USER_JSON", WhistleUtils.gson.toJson(selectionManager.selectedUsers));
            }
            if (this.activity.selectedFilters.size() > 0) {
                // Filters go through a Gson configured with FilterExclusionStrategy, which decides
                // which fields are left out.
                edit.putString("SELECT_FILTER_JSON", new GsonBuilder().setExclusionStrategies(new FilterExclusionStrategy(selectionManager)).create().toJson(selectionManager.selectedFilters));
            }
        }
        // commit() writes synchronously, which is acceptable here off the UI thread. The write
        // completes before onPostExecute finishes the activity.
        this.activity.preferencesEditor.commit();
        return null;
    }
}
