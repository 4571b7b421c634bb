/*
 * Crumb click on ContactsActivity: trims the crumbs, and the fragments tied to them, back to the
 * clicked level.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;

/**
 * 点击导航：回到该层部门列表，移除它之后的导航和列表
 */
final class CrumbClickListener implements View.OnClickListener {
    final ContactsActivity activity;

    CrumbClickListener(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The clicked view must be a tracked crumb; an unknown view is ignored.
        int position = activity.crumbViews.indexOf(v);
        if (position < 0) {
            return;
        }
        // 当前层的导航不可再点击
        v.setEnabled(false);
        // Example with crumbs 0 to 3 and position 1: removeViews(2, 4 - 1 - 1) drops views 2 and
        // 3, and the loop below removes list entries 3 and then 2.
        activity.crumbContainer.removeViews(position + 1, activity.crumbContainer.getChildCount() - position - 1);
        for (int i = activity.crumbViews.size() - 1; i > position; i--) {
            activity.crumbViews.remove(i);
        }
        // 导航与列表一一对应，保留第 0 到 position 层
        ContactsActivity.removeCrumbFragments(activity, position + 1);
    }
}
