package com.prirarix.whistle.module.notice.view;

import android.os.Bundle;

/**
 * Receivers who have marked the notice, or (unmarked) who have not.
 */
public class MarkStateFragment extends NoticeStateFragment {
    private boolean unmarked;

    public MarkStateFragment() {
    }

    public MarkStateFragment(boolean unmarked) {
        this.unmarked = unmarked;
        // Kept in the arguments too, so a page that the system makes again lists the same state.
        Bundle args = new Bundle();
        args.putBoolean("unmarked", unmarked);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            unmarked = getArguments().getBoolean("unmarked");
        }
    }

    @Override
    String getStateType() {
        return unmarked ? "unmarked" : "marked";
    }
}
