/*
 * Tells NoticeStateFragment which receiver list to show, the string marked or unmarked, chosen by
 * the constructor flag.
 */
package com.prirarix.whistle.module.notice.view;

/**
 * Receivers who have marked the notice, or (unmarked) who have not.
 */
public class MarkStateFragment extends NoticeStateFragment {
    private final boolean unmarked;

    public MarkStateFragment(boolean unmarked) {
        this.unmarked = unmarked;
    }

    @Override
    String getStateType() {
        return unmarked ? "unmarked" : "marked";
    }
}
