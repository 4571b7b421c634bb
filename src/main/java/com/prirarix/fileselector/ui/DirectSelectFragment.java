/*
 * Browses storage as a folder tree from the external storage root, showing one directory at a time
 * in a FilesAdapter. Clicking a directory row opens it through show. The back button climbs one
 * level with goUp and, once at the root, asks the host to clear its pages.
 */
package com.prirarix.fileselector.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prirarix.fileselector.util.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Browses the storage from its root: directories first, then files, by name.
 */
public class DirectSelectFragment extends BaseSelectFragment {
    private File root;
    private File current;
    private FilesAdapter adapter;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        adapter = new FilesAdapter();
        listView.setAdapter(adapter);
        View page = createPage("手机存储", listView, "空文件夹");
        root = new File(FileUtils.getRootPath());
        show(root);
        return page;
    }

    private void show(File directory) {
        current = directory;
        titleView.setText(directory.equals(root) ? "手机存储" : directory.getName());
        // Hidden entries are skipped. listFiles returns null for an unreadable directory, which
        // then shows as an empty list.
        File[] files = directory.listFiles(FileUtils.FILE_FILTER);
        adapter.files.clear();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        // Directories sort before files, and within each group names compare
                        // without regard to case, so "b" comes before "C".
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            adapter.files.addAll(Arrays.asList(files));
        }
        adapter.notifyDataSetChanged();
        // Scrolls back to the first row; otherwise the new directory would keep the old scroll
        // position.
        listView.setSelection(0);
    }

    @Override
    protected void onDirectoryClick(File directory) {
        show(directory);
    }

    /**
     * Goes to the parent directory; false when already at the root.
     */
    final boolean goUp() {
        // current is null until onCreateView has run. The root test uses equals, so reaching a
        // directory equal to the root stops the climb.
        if (current == null || current.equals(root)) {
            return false;
        }
        show(current.getParentFile());
        return true;
    }

    @Override
    protected void onBack() {
        if (!goUp()) {
            host().clearFragments();
        }
    }
}
