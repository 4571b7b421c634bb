/*
 * Keeps the picked image paths and one display map per path in a lazily created shared instance,
 * and shows them in the bound grid through PicAdapter. addImages and removeImage keep imagePaths
 * and imageItems in step, one map per distinct path, and neither notifies the adapter. activity
 * and gridView must be set before initAdapter and before any rows are drawn.
 */
package com.prirarix.whistle.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.prirarix.whistle.common.entity.NoticeFileInfo;
import com.prirarix.whistle.common.widget.NoticeImageView;
import com.prirarix.whistle.module.notice.view.NoticePublishActivity;
import com.prirarix.whistle.utils.FileSuffixUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The picture page of the notice editor: the attached image paths and a row per image file. One
 * instance is shared; each editor screen binds its own activity and views to it. Each row deletes
 * itself through the activity.
 */
public final class PicAttachmentHelper {
    private static PicAttachmentHelper instance;

    public final List<String> imagePaths = new ArrayList<String>();

    public final List<Map<String, Object>> imageItems = new ArrayList<Map<String, Object>>();

    public NoticePublishActivity activity;

    public GridView gridView;

    public View popupView;

    public PopupWindow popupWindow;

    public BaseAdapter adapter;

    public static synchronized PicAttachmentHelper getInstance() {
        if (instance == null) {
            instance = new PicAttachmentHelper();
        }
        return instance;
    }

    private PicAttachmentHelper() {
    }

    /**
     * gridView must be set first; each call puts a new adapter over the same list.
     */
    public void initAdapter() {
        adapter = new PicAdapter();
        gridView.setAdapter(adapter);
    }

    /**
     * Adds the images not attached yet; a picker hands back the images chosen before as well.
     */
    public void addImages(List<NoticeFileInfo> fileInfos) {
        for (NoticeFileInfo fileInfo : fileInfos) {
            // Paths added earlier in the same call are skipped too, because imagePaths grows
            // inside the loop: the same file passed twice yields one row.
            if (imagePaths.contains(fileInfo.getPath())) {
                continue;
            }
            imagePaths.add(fileInfo.getPath());
            Map<String, Object> map = new HashMap<String, Object>();
            // getView reads only file_path; the image, name and size entries are not read in this
            // class.
            map.put("image", FileSuffixUtils.getIcon(fileInfo));
            map.put("name", fileInfo.getName());
            map.put("size", String.valueOf(FileSuffixUtils.formatSize(fileInfo.getSize())));
            map.put("file_path", fileInfo.getPath());
            imageItems.add(map);
        }
    }

    public void removeImage(String path) {
        // path must not be null, since equals is called on it. Walking from the end keeps indexes
        // valid while entries are removed, and every map with that path goes.
        imagePaths.remove(path);
        for (int i = imageItems.size() - 1; i >= 0; i--) {
            if (path.equals(imageItems.get(i).get("file_path"))) {
                imageItems.remove(i);
            }
        }
    }

    final class PicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imageItems.size();
        }

        @Override
        public Object getItem(int position) {
            return imageItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new NoticeImageView on each call, ignoring convertView, from file info read
            // off the disk; a missing file gives size 0 through File.length.
            File file = new File((String) imageItems.get(position).get("file_path"));
            NoticeFileInfo fileInfo = new NoticeFileInfo();
            fileInfo.setPath(file.getPath());
            fileInfo.setName(file.getName());
            fileInfo.setSize(file.length());
            // Takes the text after the last dot: a.jpg gives jpg, and a name with no dot gives the
            // whole name, since -1 + 1 is 0.
            fileInfo.setType(file.getName().substring(file.getName().lastIndexOf(".") + 1));
            return new NoticeImageView(activity, fileInfo);
        }
    }
}
