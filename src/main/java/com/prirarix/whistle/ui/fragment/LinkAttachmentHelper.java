/*
 * Holds the link page's views and a clear listener in one lazily created shared instance. An
 * editor screen must assign activity, contentText and cleanButton before the listener can run,
 * since the listener reads them only when tapped.
 */
package com.prirarix.whistle.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.module.notice.view.NoticePublishActivity;

/**
 * The link page of the notice editor. Clearing it drops the link and removes the page. One
 * instance is shared; each editor screen binds its own activity and views to it.
 */
public final class LinkAttachmentHelper {
    private static LinkAttachmentHelper instance;

    public NoticePublishActivity activity;

    public TextView contentText;

    public TextView cleanButton;

    /**
     * Empties the shown link text, then asks the bound activity to remove attachment 3; both
     * fields must already be set.
     */
    public final View.OnClickListener cleanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            contentText.setText("");
            activity.removeAttachment(3);
        }
    };

    /**
     * Synchronized, so concurrent first calls still yield a single instance.
     */
    public static synchronized LinkAttachmentHelper getInstance() {
        if (instance == null) {
            instance = new LinkAttachmentHelper();
        }
        return instance;
    }

    private LinkAttachmentHelper() {
    }
}
