/*
 * Keeps the chosen files as FileItem objects and shows them as check-box rows. The check boxes on
 * every page call setSelected, which creates an item the first time a path is checked and
 * afterwards only flips that item's flag. Because of this, getSelectedCount counts flags, not list
 * entries. Each change marks the host's exitPending, pushes the new count to the host and redraws
 * every list bound to this adapter.
 */
package com.prirarix.fileselector.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.prirarix.fileselector.model.FileItem;
import com.prirarix.fileselector.ui.TypeSelectFragment;
import com.prirarix.fileselector.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The files chosen so far, shared by the selector's pages and listed by SelectedFilesFragment. An
 * item unchecked there stays in the list, unselected, until it is checked again.
 */
public class SelectionAdapter extends BaseAdapter {
    public final List<FileItem> items = new ArrayList<>();
    private final Activity activity;
    private final TypeSelectFragment host;

    public SelectionAdapter(Activity activity, TypeSelectFragment host) {
        this.activity = activity;
        this.host = host;
    }

    public boolean isSelected(String path) {
        FileItem item = find(path);
        return item != null && item.selected;
    }

    /**
     * Chooses or drops a file and shows the new count on the selector.
     */
    public void setSelected(String path, boolean selected) {
        FileItem item = find(path);
        // Unchecking a path that was never chosen adds nothing. Checking a new path reads its size
        // and date from disk once, at this point.
        if (item == null && selected) {
            item = FileUtils.createFileItem(path);
            items.add(item);
        }
        if (item != null) {
            item.selected = selected;
        }
        // This is set on every call, even one that changes nothing, such as unchecking an unknown
        // path.
        host.exitPending = true;
        host.updateSelectedCount(getSelectedCount());
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        int count = 0;
        for (FileItem item : items) {
            if (item.selected) {
                count++;
            }
        }
        return count;
    }

    private FileItem find(String path) {
        for (FileItem item : items) {
            // Items match only when the path strings are exactly equal, and every call walks the
            // whole list.
            if (item.path.equals(path)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FileItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FileItem item = items.get(position);
        CheckBox row = convertView instanceof CheckBox ? (CheckBox) convertView : FileRows.createRow(activity);
        FileRows.bind(row, item.name, FileUtils.formatSize(item.size));
        row.setChecked(item.selected);
        // A new listener is attached on each bind and captures this row's current item, so a
        // recycled row never toggles the file it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(item.path, ((CheckBox) v).isChecked());
            }
        });
        return row;
    }
}
