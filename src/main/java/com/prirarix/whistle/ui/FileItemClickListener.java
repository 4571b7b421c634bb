/*
 * Handles a row tap in the file chooser. The row position indexes fileNames under currentDir. A
 * folder becomes currentDir and fileNames is rebuilt through the activity's HiddenFileFilter and
 * FileOrderComparator. A file ends the activity with its absolute path under "KEY_FILE_PATH".
 */
package com.prirarix.whistle.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.File;
import java.util.Collections;

/**
 * A folder row opens that folder; a file row returns the file's path to the caller.
 */
final class FileItemClickListener implements AdapterView.OnItemClickListener {
    final FileChooserActivity activity;

    FileItemClickListener(FileChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = new File(activity.currentDir, activity.fileNames.get(position));
        if (file.isDirectory()) {
            // currentDir changes before fileNames is rebuilt, so later taps resolve names against
            // the new folder.
            activity.currentDir = file;
            // fileNames is replaced by a new list, so notifyDataSetChanged only shows it if the
            // adapter reads activity.fileNames and not a list it was handed earlier.
            activity.fileNames = WhistleUtils.arrayToList(file.list(activity.new HiddenFileFilter()));
            Collections.sort(activity.fileNames, activity.new FileOrderComparator());
            activity.adapter.notifyDataSetChanged();
            // Below the root, swipe-back would skip the levels; navigateUp turns it on again.
            activity.setSwipeBackEnabled(false);
        } else {
            Intent data = new Intent();
            data.putExtra("KEY_FILE_PATH", file.getAbsolutePath());
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
