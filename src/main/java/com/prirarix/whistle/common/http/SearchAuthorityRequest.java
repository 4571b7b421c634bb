/*
 * On a successful response, stamps the request's paging data onto the returned OrgTreeBean: a
 * fixed limit of 100, the search string and the offset. The wrapped callback always receives the
 * task, success or not.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.entity.OrgTreeBean;

public class SearchAuthorityRequest  extends ResponseCallback {
	final int limit;

	final String searchStr;
	final int offset;
	final ResponseCallback mCallback;

	public SearchAuthorityRequest(String searchStr, int offset,
			ResponseCallback callback) {
		this.limit = 100;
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
