package com.prirarix.whistle.module.notice.view;

import android.support.v4.view.ViewPager;

/**
 * Keeps the attachment pager's dots on the shown page.
 */
final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final NoticePublishActivity activity;

    PageChangeListener(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        NoticePublishActivity.selectPagerPoint(activity, position);
    }
}
