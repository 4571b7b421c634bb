/*
 * Keeps SelectUserActivity's crumb bar scrolled to the right end.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 导航内容变化后滚动到最右侧，使当前层可见
 */
final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SelectUserActivity activity;

    LayoutChangeListener(SelectUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Fires after every global layout, not only when crumbs change, so any relayout snaps the
        // bar right.
        activity.crumbBarScroll.fullScroll(View.FOCUS_RIGHT);
    }
}
