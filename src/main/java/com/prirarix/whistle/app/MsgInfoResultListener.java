package com.prirarix.whistle.app;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.GetMessageInfoResult;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;

/**
 * Stores the messages a message-info request returns, then passes the result on.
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
        if (dataObject != null && dataObject.isOk() && dataObject.getData() instanceof GetMessageInfoResult) {
            for (NoticeBean notice : ((GetMessageInfoResult) dataObject.getData()).getMsg_info()) {
                application.dataManager.saveNotice(notice);
            }
        }
        if (callback != null) {
            callback.onResult(task);
        }
    }
}
