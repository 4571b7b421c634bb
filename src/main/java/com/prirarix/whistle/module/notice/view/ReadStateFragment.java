package com.prirarix.whistle.module.notice.view;

import android.os.Bundle;

/**
 * Receivers who have read the notice, or (unread) who have not.
 */
public class ReadStateFragment extends NoticeStateFragment {
    private boolean unread;

    public ReadStateFragment() {
    }

    public ReadStateFragment(boolean unread) {
        this.unread = unread;
        // Kept in the arguments too, so a page that the system makes again lists the same state.
        Bundle args = new Bundle();
        args.putBoolean("unread", unread);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            unread = getArguments().getBoolean("unread");
        }
    }

    @Override
    String getStateType() {
        return unread ? "unread" : "read";
    }
}
