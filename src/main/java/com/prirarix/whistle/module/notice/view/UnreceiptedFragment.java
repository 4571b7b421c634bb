package com.prirarix.whistle.module.notice.view;

/**
 * Receivers who have not answered the notice's receipt yet.
 */
public class UnreceiptedFragment extends NoticeStateFragment {
    @Override
    String getStateType() {
        return "unreceipted";
    }
}
