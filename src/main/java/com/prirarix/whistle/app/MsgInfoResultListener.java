/*
 * Wraps another ResponseCallback around message-info requests. On a successful reply, the notices
 * are decoded and saved through the application's dataManager before the wrapped callback receives
 * the same task. Failed or differently typed replies skip the saving but are still passed on.
 */
package com.prirarix.whistle.app;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.GetMessageInfoResult;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;

import java.net.URLDecoder;

/**
 * Stores the messages a message-info request returns, their texts URL-decoded, then passes the
 * result on.
 */
public final class MsgInfoResultListener extends ResponseCallback {
    private final WhistleApplication application;
    private final ResponseCallback callback;

    public MsgInfoResultListener(WhistleApplication application, ResponseCallback callback) {
        this.application = application;
        this.callback = callback;
    }

    @Override
    public void onResult(HttpTask task) {
        DataObject dataObject = (DataObject) task.result;
        // The instanceof test also excludes null data, so the cast below only ever sees a
        // GetMessageInfoResult.
        if (dataObject != null && dataObject.isOk() && dataObject.getData() instanceof GetMessageInfoResult) {
            for (NoticeBean notice : ((GetMessageInfoResult) dataObject.getData()).getMsg_info()) {
                // The one-argument URLDecoder.decode uses the platform's default charset and turns
                // "+" into a space: "a%20b+c" becomes "a b c".
                notice.setTitle(URLDecoder.decode(notice.getTitle()));
                notice.setMsg_content(URLDecoder.decode(notice.getMsg_content()));
                notice.setReceipt_opt_json(URLDecoder.decode(notice.getReceipt_opt_json()));
                application.dataManager.saveNotice(notice);
            }
        }
        // A null wrapped callback is allowed; then only the saving happens.
        if (callback != null) {
            callback.onResult(task);
        }
    }
}
