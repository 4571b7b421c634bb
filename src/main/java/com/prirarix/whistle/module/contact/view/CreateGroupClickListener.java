/*
 * Starts SelectUserActivity in mode 2, passing a default group name taken from the list activity.
 */
package com.prirarix.whistle.module.contact.view;

import android.content.Intent;
import android.view.View;

/**
 * 新建自定义组：进入选人页面（分组模式），组名使用默认名称
 */
final class CreateGroupClickListener implements View.OnClickListener {
    final CustomOrgListActivity activity;

    CreateGroupClickListener(CustomOrgListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SelectUserActivity.class);
        intent.putExtra("JUMP_TO_SELECT_USER", 2);
        // defaultGroupName is called anew on every click.
        intent.putExtra("defaultOrgName", activity.defaultGroupName());
        // 创建成功时返回结果码 10，列表重新加载
        activity.startActivityForResult(intent, 1);
    }
}
