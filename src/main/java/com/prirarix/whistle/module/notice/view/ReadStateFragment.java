package com.prirarix.whistle.module.notice.view;

/**
 * Receivers who have read the notice, or (unread) who have not.
 */
public class ReadStateFragment extends NoticeStateFragment {
    private final boolean unread;

    public ReadStateFragment(boolean unread) {
        this.unread = unread;
    }

    @Override
    String getStateType() {
        return unread ? "unread" : "read";
    }
}
