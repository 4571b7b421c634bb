/*
 * A process-wide holder for the notice editor's attachments: files holds what the grid shows and
 * fileItems holds the row maps. A screen sets activity and gridView before calling initAdapter.
 * clear empties both lists but leaves the views and activity bound.
 */
package com.prirarix.whistle.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.prirarix.whistle.common.entity.NoticeFileInfo;
import com.prirarix.whistle.common.widget.NoticeFileView;
import com.prirarix.whistle.module.notice.view.NoticePublishActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The file page of the notice editor: the attached files and their rows. One instance is shared;
 * each editor screen binds its own activity and views to it. Each row deletes itself through
 * the activity.
 */
public final class FileAttachmentHelper {
    /**
     * Created lazily by getInstance and kept for the whole process, so the lists survive between
     * screens until clear is called.
     */
    private static FileAttachmentHelper instance;

    /** Keys of a row map: icon, name, size (and "file_path"). */
    public final String[] keys = {"image", "name", "size"};

    public final List<NoticeFileInfo> files = new ArrayList<NoticeFileInfo>();

    public final List<Map<String, Object>> fileItems = new ArrayList<Map<String, Object>>();

    public NoticePublishActivity activity;

    public GridView gridView;

    public View popupView;

    public PopupWindow popupWindow;

    public BaseAdapter adapter;

    /**
     * Synchronized so two threads can't each create an instance.
     */
    public static synchronized FileAttachmentHelper getInstance() {
        if (instance == null) {
            instance = new FileAttachmentHelper();
        }
        return instance;
    }

    private FileAttachmentHelper() {
    }

    public void initAdapter() {
        // Makes a new adapter on each call and attaches it to the current gridView; an earlier
        // adapter stays on its old grid.
        adapter = new FileAdapter();
        gridView.setAdapter(adapter);
    }

    public void clear() {
        files.clear();
        fileItems.clear();
    }

    /**
     * One cell per entry of files, at its list position.
     */
    final class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new NoticeFileView with the bound activity on every call; convertView is
            // not reused.
            return new NoticeFileView(activity, files.get(position));
        }
    }
}
