/*
 * One callback serves every request of the send sequence and tells them apart by task id. Files
 * wait in the activity's uploadFiles queue: each successful upload removes the head, appends its
 * server copy to uploadFileInfos and calls uploadFile again until the queue is empty, then
 * sendNotice runs. Every failure goes through fail, which leaves the queue as it is.
 */
package com.prirarix.whistle.module.notice.view;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.FileResponseBean;
import com.prirarix.whistle.common.entity.GetMessageInfoResult;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeFileInfo;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.HttpUrls;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.http.HttpCallback;
import com.prirarix.whistle.ui.NoticeSendSucceededActivity;

import java.util.List;

/**
 * The editor's send steps after the pictures: each file upload (request 200001) records the
 * file's server address and uploads the next file, or sends the notice after the last one. The
 * reply to the send opens the send result, or shows why it failed and re-arms the send button.
 */
final class NoticeSendCallback extends HttpCallback {
    final NoticePublishActivity activity;

    NoticeSendCallback(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(HttpTask task) {
        // Any other id is treated as the reply to the notice itself.
        if (task.id == 200001) {
            onFileUploaded(task);
        } else {
            onNoticeSent(task);
        }
    }

    private void onFileUploaded(HttpTask task) {
        FileResponseBean fileResponse = null;
        // Only a String result is parsed; anything else, or JSON that Gson rejects, leaves
        // fileResponse null and ends in the generic failure.
        if (task.result instanceof String) {
            try {
                fileResponse = WhistleUtils.gson.fromJson((String) task.result, FileResponseBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        if (fileResponse == null || TextUtils.isEmpty(fileResponse.getUri())) {
            fail(null);
            return;
        }
        activity.fileResponse = fileResponse;
        // The queue head is the file just uploaded, so uploadFiles must stay in upload order.
        NoticeFileInfo local = activity.uploadFiles.remove(0);
        NoticeFileInfo uploaded = new NoticeFileInfo();
        uploaded.setType(local.getType());
        uploaded.setName(local.getName());
        uploaded.setSize(local.getSize());
        // The stored path is the file server base URL plus the returned uri; type, name and size
        // are copied from the local file.
        uploaded.setPath(HttpUrls.getFileUrl() + fileResponse.getUri());
        activity.uploadFileInfos.add(uploaded);
        // Example: with three files queued this runs three times, starting two more uploads and
        // then the send.
        if (!activity.uploadFiles.isEmpty()) {
            activity.uploadFile();
            return;
        }
        // An exception while sending the notice shows the send-failed text instead of escaping the
        // callback.
        try {
            activity.sendNotice();
        } catch (Exception e) {
            e.printStackTrace();
            fail(activity.getString(R.string.msg_send_failed));
        }
    }

    private void onNoticeSent(HttpTask task) {
        DataObject dataObject = task.result instanceof DataObject ? (DataObject) task.result : null;
        if (dataObject == null || !dataObject.isOk()) {
            // A missing reply shows the generic unavailable text; a rejected one shows the
            // server's message.
            fail(dataObject == null ? null : dataObject.getMsg());
            return;
        }
        NoticePublishActivity.dismissDialogOf(activity, activity.progressDialog);
        // The draft is cleared only after the server confirms the send.
        activity.clearDraftPrefs();
        NoticeBean sent = null;
        if (dataObject.getData() instanceof GetMessageInfoResult) {
            List<NoticeBean> list = ((GetMessageInfoResult) dataObject.getData()).getMsg_info();
            if (list != null && !list.isEmpty()) {
                sent = list.get(0);
            }
        }
        // The result screen needs the sent notice from the reply and gets the first attached
        // picture as picPath; without a notice the editor still closes.
        if (sent != null) {
            Intent intent = new Intent(activity, NoticeSendSucceededActivity.class);
            intent.putExtra("notice", sent);
            if (!activity.attachedPics.isEmpty()) {
                intent.putExtra("picPath", activity.attachedPics.get(0));
            }
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /**
     * Stops the send: closes the progress dialog, re-arms the send button and shows the reason, or
     * the service-unavailable text when there is none.
     */
    private void fail(String message) {
        NoticePublishActivity.dismissDialogOf(activity, activity.progressDialog);
        // Zeroing the last click time is what lets the next tap on send through again.
        activity.sendTask.lastClickTime = 0L;
        if (TextUtils.isEmpty(message)) {
            NoticePublishActivity.toastServiceUnavailable(activity);
        } else {
            ToastUtils.makeGlobalText(message, 0).show();
        }
    }
}
