/*
 * Keeps one lazily created instance whose public fields the editor screen fills in.
 * cleanClickListener reads activity and contentText only at click time, so both must be set before
 * the clear button can be pressed. Clearing empties the shown time, sets scheduledTime to an empty
 * string and calls removeAttachment(2).
 */
package com.prirarix.whistle.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.module.notice.view.NoticePublishActivity;

/**
 * The timed-send page of the notice editor. Clearing it drops the send time, so the notice goes
 * out at once, and removes the page. One instance is shared; each editor screen binds its own
 * activity and views to it.
 */
public final class TimeAttachmentHelper {
    private static TimeAttachmentHelper instance;

    public NoticePublishActivity activity;

    public TextView contentText;

    public TextView cleanButton;

    public final View.OnClickListener cleanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            contentText.setText("");
            activity.scheduledTime = "";
            activity.removeAttachment(2);
        }
    };

    /**
     * Synchronized so that two first calls on different threads cannot create two instances.
     */
    public static synchronized TimeAttachmentHelper getInstance() {
        if (instance == null) {
            instance = new TimeAttachmentHelper();
        }
        return instance;
    }

    private TimeAttachmentHelper() {
    }
}
