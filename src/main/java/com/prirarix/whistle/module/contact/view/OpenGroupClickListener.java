/*
 * Opens the detail screen of one custom group from the custom group list. It passes the group's ID
 * and name as extras and starts the screen for a result, so the list activity receives the
 * outcome.
 */
package com.prirarix.whistle.module.contact.view;

import android.content.Intent;
import android.view.View;

import com.prirarix.whistle.common.entity.CustomOrgListBean.GroupInfo;

/**
 * 打开自定义组详情；删除返回 11，修改返回 12
 */
final class OpenGroupClickListener implements View.OnClickListener {
    final CustomOrgListActivity activity;
    private final GroupInfo groupInfo;

    OpenGroupClickListener(CustomOrgListActivity activity, GroupInfo groupInfo) {
        this.activity = activity;
        this.groupInfo = groupInfo;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CustomOrgDetailActivity.class);
        intent.putExtra("groupId", groupInfo.getGroup_id());
        intent.putExtra("groupName", groupInfo.getGroup_name());
        // The outcome comes back to the list activity under request code 2.
        activity.startActivityForResult(intent, 2);
    }
}
