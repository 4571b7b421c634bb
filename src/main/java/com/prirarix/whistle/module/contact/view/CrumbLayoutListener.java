/*
 * Keeps the ContactsActivity crumb bar scrolled to its right end.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 导航内容变化后滚动到最右侧，使最新一层可见
 */
final class CrumbLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ContactsActivity activity;

    CrumbLayoutListener(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Runs after every layout pass of the tree, not only after crumb changes, so the bar snaps
        // right whenever layout happens.
        activity.crumbScrollView.fullScroll(View.FOCUS_RIGHT);
    }
}
