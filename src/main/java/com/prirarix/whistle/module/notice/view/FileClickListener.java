/*
 * Debounced handler for the add-file button. It collects the paths of the files
 * fileAttachmentHelper already holds and passes them as the selector's initial paths, so the
 * selector starts from the current attachments, and tags the request with this editor's class name
 * as the selector type. The choice returns to NoticePublishActivity as request 127.
 */
package com.prirarix.whistle.module.notice.view;

import android.content.Intent;
import android.view.View;

import com.prirarix.fileselector.util.SelectorConstants;
import com.prirarix.whistle.common.entity.NoticeFileInfo;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.ui.AttachmentSelectActivity;
import com.prirarix.whistle.utils.DelayClickListener;

import java.util.ArrayList;

/**
 * Toolbar "add file": opens the file selector with the files attached so far; its choice comes
 * back as request 127.
 */
final class FileClickListener extends DelayClickListener {
    final NoticePublishActivity activity;

    FileClickListener(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDelayedClick(View v) {
        WhistleUtils.hideSoftInput(activity);
        // With nothing attached yet an empty list is still passed.
        ArrayList<String> paths = new ArrayList<>();
        for (NoticeFileInfo fileInfo : activity.fileAttachmentHelper.files) {
            paths.add(fileInfo.getPath());
        }
        Intent intent = new Intent(activity, AttachmentSelectActivity.class);
        intent.putStringArrayListExtra(SelectorConstants.EXTRA_INITIAL_PATHS, paths);
        intent.putExtra(SelectorConstants.EXTRA_TYPE, NoticePublishActivity.class.getName());
        activity.startActivityForResult(intent, 127);
    }
}
