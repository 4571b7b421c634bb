/*
 * Lets the user browse the directory tree below a root folder passed in the intent, listing
 * non-hidden entries with folders first. onCreate sets the title from the "type" extra, lists the
 * root and binds an adapter that reads the shared currentDir and fileNames fields. navigateUp,
 * reached by the back key, swaps these fields for the parent directory and refreshes the list, or
 * finishes once the root is reached. Rows use two layouts: one for folders, and one for files that
 * shows size and modification time. Item clicks go to a separate listener.
 */
package com.prirarix.whistle.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.utils.FileOpenUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileChooserActivity extends SwipeBackActivity {
    private ListView fileListView;
    /**
     * The directory being shown; the adapter and comparator resolve every name in fileNames
     * against it, so the two must change together.
     */
    File currentDir;
    List<String> fileNames;
    FileListAdapter adapter;
    private LayoutInflater inflater;
    private TextView pathView;
    /**
     * Set once from the "KEY_FILE_DIR" extra; navigateUp compares path lengths against it to
     * detect the root.
     */
    private String rootDirPath = null;
    /**
     * 0 gives the received-files title, 1 and 2 the all-files title with the path label shown, and
     * any other value the select-file title with the path hidden.
     */
    private int fileType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_chooser_layout);
        fileType = getIntent().getIntExtra("type", 0);
        if (fileType == 0) {
            setIphoneTitle(R.string.recv_files);
        } else if (fileType == 1) {
            setIphoneTitle(R.string.all_files);
        } else if (fileType == 2) {
            setIphoneTitle(R.string.all_files);
        } else {
            setIphoneTitle(R.string.select_file);
        }
        String filePath = getIntent().getStringExtra("KEY_FILE_DIR");
        // Without a directory extra there is nothing to list, so the screen closes.
        if (filePath == null) {
            finish();
        } else {
            rootDirPath = filePath;
            currentDir = new File(filePath);
            // Hidden entries are dropped, and the remaining names are turned into a list and
            // sorted folders-first.
            fileNames = WhistleUtils.arrayToList(currentDir.list(new HiddenFileFilter()));
            Collections.sort(fileNames, new FileOrderComparator());

            pathView = (TextView) findViewById(R.id.file_chooser_file_path);
            pathView.setText(currentDir.getAbsolutePath());
            if (fileType == 1 || fileType == 2) {
                pathView.setVisibility(View.VISIBLE);
            } else {
                pathView.setVisibility(View.GONE);
            }
            fileListView = (ListView) findViewById(R.id.file_chooser_file_list);
            adapter = new FileListAdapter();
            fileListView.setAdapter(adapter);
            fileListView.setEmptyView(findViewById(R.id.empty_text));
            fileListView.setOnItemClickListener(new FileItemClickListener(this));
        }
    }

    @Override
    protected View createLeftView() {
        View leftView = generateDefaultLeftView();
        // The title bar's back button gets its own listener, which is given this activity.
        leftView.setOnClickListener(new BackClickListener(this));
        return leftView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes up one folder instead of leaving, and returns true so the default
        // handling does not also finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateUp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    final void navigateUp() {
        // Depth is judged by path length: with root /sdcard/Download (16 characters),
        // /sdcard/Download/docs (21) goes up, while the root itself finishes the screen.
        if (currentDir.getAbsolutePath().length() > rootDirPath.length()) {
            currentDir = currentDir.getParentFile();
            fileNames = WhistleUtils.arrayToList(currentDir.list(new HiddenFileFilter()));
            // Sorting must come after currentDir changes, because the comparator resolves names
            // against it.
            Collections.sort(fileNames, new FileOrderComparator());
            adapter.notifyDataSetChanged();
            if (currentDir.getAbsolutePath().length() == rootDirPath.length()) {
                // Swipe-back is turned on again once the listing is back at the root.
                setSwipeBackEnabled(true);
            }
        } else {
            finish();
        }
    }

    @Override
    protected final boolean isSwipeBackEnabled() {
        // Each time swipe-back state is queried, the result is set to RESULT_CANCELED first, so
        // leaving by swipe reports a cancel.
        setResult(RESULT_CANCELED);
        return super.isSwipeBackEnabled();
    }

    /**
     * Lists fileNames with two view types, 0 for folders and 1 for files, matching the tags set in
     * getView.
     */
    final class FileListAdapter extends BaseAdapter {

        public FileListAdapter() {
            // The inflater is created once and kept on the activity.
            if (inflater == null) {
                inflater = LayoutInflater.from(FileChooserActivity.this);
            }
        }

        @Override
        public final int getCount() {
            return fileNames.size();
        }

        @Override
        public final Object getItem(int position) {
            return fileNames.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final int getViewTypeCount() {
            return 2;
        }

        @Override
        public final int getItemViewType(int position) {
            // The type is decided by a filesystem check on every call.
            String fileName = currentDir.getAbsolutePath() + File.separator + fileNames.get(position);
            File file = new File(fileName);
            int viewType = 0;
            if (file.isDirectory()) {
                viewType = 0;
            } else {
                viewType = 1;
            }
            return viewType;
        }

        @Override
        public final void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Keeps the path label in step with currentDir on every refresh.
            pathView.setText(currentDir.getAbsolutePath());
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            String fileName = currentDir.getAbsolutePath() + File.separator + fileNames.get(position);
            File file = new File(fileName);
            View v = convertView;
            // The tag holds the view type; a recycled view whose tag differs, e.g. a folder row
            // offered for a file, is inflated afresh.
            if (v == null || (v != null && Integer.parseInt(v.getTag().toString()) != getItemViewType(position))) {
                if (file.isDirectory()) {
                    v = inflater.inflate(R.layout.file_dir_chooser_item, null);
                    v.setTag(0);
                } else {
                    v = inflater.inflate(R.layout.file_chooser_item, null);
                    v.setTag(1);
                }
            }
            TextView nameView = (TextView) v.findViewById(R.id.file_name);
            ImageView imageView = (ImageView) v.findViewById(R.id.file_image);
            nameView.setText(file.getName());
            if (!file.isDirectory()) {
                TextView sizeView = (TextView) v.findViewById(R.id.file_size);
                TextView timeView = (TextView) v.findViewById(R.id.file_last_modify_time);
                sizeView.setText(WhistleUtils.formatFileSize(file.length()));
                // The raw millisecond value from lastModified is shown as text.
                timeView.setText(file.lastModified() + "");
                imageView.setImageResource(FileOpenUtils.searchFileIcon(file.getName()));
            } else {
                imageView.setImageResource(R.drawable.file_dir_img);
            }
            return v;
        }
    }

    /**
     * Accepts only entries whose File.isHidden() is false.
     */
    final class HiddenFileFilter implements FilenameFilter {

        @Override
        public final boolean accept(File dir, String name) {
            File file = new File(dir, name);
            boolean result = false;
            if (!file.isHidden()) {
                result = true;
            }
            return result;
        }
    }

    /**
     * A raw Comparator over name strings: folders come before files, then names are ordered
     * ignoring case, e.g. folder "zip" comes before file "a.txt", and "Apple.txt" comes before
     * "banana.txt".
     */
    final class FileOrderComparator implements Comparator {

        @Override
        public final int compare(Object a, Object b) {
            String fileNameA = (String) a;
            String fileNameB = (String) b;
            File fileA = new File(currentDir.getAbsolutePath() + File.separator + fileNameA);
            File fileB = new File(currentDir.getAbsolutePath() + File.separator + fileNameB);
            int result = 0;
            if (fileA.isDirectory() && !fileB.isDirectory()) {
                result = -1;
            } else if (!fileA.isDirectory() && fileB.isDirectory()) {
                result = 1;
            } else {
                result = fileNameA.compareToIgnoreCase(fileNameB);
            }
            return result;
        }
    }
}
