/*
 * Opens SelectUserActivity in mode 3 for this page's groupId.
 */
package com.prirarix.whistle.module.contact.view;

import android.content.Intent;
import android.view.View;

/**
 * “添加”格：进入选人页面向该组添加成员，结果码 10 返回后重新加载成员
 */
final class AddItemClickListener implements View.OnClickListener {
    final CustomOrgDetailActivity activity;

    AddItemClickListener(CustomOrgDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SelectUserActivity.class);
        intent.putExtra("JUMP_TO_SELECT_USER", 3);
        intent.putExtra("groupId", activity.groupId);
        // Request code 1 identifies this launch when its result comes back to the activity.
        activity.startActivityForResult(intent, 1);
    }
}
