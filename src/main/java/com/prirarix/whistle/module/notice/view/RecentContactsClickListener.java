package com.prirarix.whistle.module.notice.view;

import com.prirarix.whistle.widget.RecentContactsView;

/**
 * A recent contact ticked or unticked changes the receivers: the receiver line is refreshed.
 */
final class RecentContactsClickListener implements RecentContactsView.OnContactsChangedListener {
    final NoticePublishActivity activity;

    RecentContactsClickListener(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged() {
        activity.updateReceiverLabel();
    }
}
