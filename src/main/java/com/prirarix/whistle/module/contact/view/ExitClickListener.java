/*
 * Back-to-root control on SelectUserActivity: clears the crumb bar and pops the fragment stack
 * down to its root.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;

/**
 * 退出部门层级：回到根列表，清空导航
 */
final class ExitClickListener implements View.OnClickListener {
    final SelectUserActivity activity;

    ExitClickListener(SelectUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.crumbBarContent.removeAllViews();
        activity.crumbViews.clear();
        activity.crumbBar.setVisibility(View.GONE);
        // currentFragment is pointed back at userFragment before the stack is popped.
        activity.currentFragment = activity.userFragment;
        // 根页面是栈中第 0 个
        SelectUserActivity.popFragments(activity, 1);
    }
}
