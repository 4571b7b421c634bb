/*
 * Forwards every search response to the wrapped callback. On success it first records the search
 * string, the offset and a fixed limit of 100 on the returned OrgTreeBean, so the result carries
 * the query and page it answers. On failure the task goes on unchanged.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.entity.OrgTreeBean;

public class SearchRequestCallback extends ResponseCallback {
    final int                 limit;

    final String              searchStr;
    final int                 offset;
    final ResponseCallback mCallback;

    public SearchRequestCallback(String searchStr, int offset, ResponseCallback callback) {
        limit = 100;
        this.searchStr = searchStr;
        this.offset = offset;
        this.mCallback = callback;
    }

    @Override
    public void onResult(HttpTask task) {
        DataObject dataObject = (DataObject) task.result;
        if (dataObject.isOk()) {
            OrgTreeBean orgBean = (OrgTreeBean) dataObject.getData();
            orgBean.setLimit(limit);
            orgBean.setSearchStr(searchStr);
            orgBean.setOffset(offset);
        }
        mCallback.onResult(task);
    }
}
