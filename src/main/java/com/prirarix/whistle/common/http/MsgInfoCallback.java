/*
 * Post-processes message info responses before passing them on to the wrapped callback, which is
 * always called afterwards, success or not.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.entity.GetMessageInfoResult;
import com.prirarix.whistle.common.entity.NoticeBean;

/**
 * 把返回消息的发送时间转为毫秒并记录接收时间
 */
public class MsgInfoCallback extends ResponseCallback {
    final ResponseCallback mCallback;

    public MsgInfoCallback(ResponseCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onResult(HttpTask task) {
        DataObject dataObject = (DataObject) task.result;
        if (dataObject.isOk()) {
            for (NoticeBean tempBean : ((GetMessageInfoResult) dataObject.getData()).getMsg_info()) {
                // Each notice's send time is multiplied by 1000, e.g. 1500 becomes 1500000. Its
                // receive time is set from the device clock, so all notices in one response get
                // nearly the same receive time.
                tempBean.setSend_time(tempBean.getSend_time() * 1000L);
                tempBean.setRecv_time(System.currentTimeMillis());
            }
        }
        mCallback.onResult(task);
    }
}
