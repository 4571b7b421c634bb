/*
 * Resets the contacts breadcrumb to its root entry, drops every deeper crumb and its fragments,
 * and hides the crumb bar.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;

/**
 * 点击根导航：回到用户列表，移除所有部门列表并隐藏导航栏
 */
final class RootCrumbClickListener implements View.OnClickListener {
    final ContactsActivity activity;

    RootCrumbClickListener(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.setEnabled(false);
        // Child 0 is the root crumb, so removal starts at index 1; with 4 children, removeViews(1,
        // 3) leaves only the root.
        activity.crumbContainer.removeViews(1, activity.crumbContainer.getChildCount() - 1);
        for (int i = activity.crumbViews.size() - 1; i > 0; i--) {
            activity.crumbViews.remove(i);
        }
        ContactsActivity.removeCrumbFragments(activity, 1);
        activity.crumbScrollView.setVisibility(View.GONE);
    }
}
