/*
 * Lets the user pick pictures from the device. onCreateView seeds the selection from the
 * "path_array" argument, builds a four-column grid and starts a background query of the media
 * store. The result is sorted newest first and swapped into images on the main thread. Each tap
 * toggles a path in selectedPaths, bounded by the host's max extra, and the host reads the result
 * through getSelectedPaths.
 */
package com.prirarix.whistle.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * All pictures on the phone, newest first, in a grid; a tap picks or unpicks a picture. At most
 * the host's "max" extra (9 if absent) can be picked. The paths passed in are picked at the start.
 */
public class ImageAlbumFragment extends Fragment {

    /** One picture of the media store, built from the columns in PROJECTION. */
    public static final class ImageItem {
        /**
         * The columns a query must return for the constructor below; the JSON keys are these
         * column names.
         */
        public static final String[] PROJECTION = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_ADDED};

        public final String path;
        public final String name;
        public final long size;
        public final long dateAdded;

        /**
         * optString and optLong give empty text or 0 for a missing key. A picture without a date
         * therefore sorts as the oldest.
         */
        public ImageItem(JSONObject info) {
            path = info.optString(MediaStore.Images.Media.DATA);
            name = info.optString(MediaStore.Images.Media.DISPLAY_NAME);
            size = info.optLong(MediaStore.Images.Media.SIZE);
            dateAdded = info.optLong(MediaStore.Images.Media.DATE_ADDED);
        }
    }

    /**
     * Changed only on the main thread, after the background query finishes.
     */
    final List<ImageItem> images = new ArrayList<ImageItem>();

    /**
     * A LinkedHashSet keeps pick order for getSelectedPaths and drops duplicate paths passed in.
     */
    final Set<String> selectedPaths = new LinkedHashSet<String>();

    private GridView gridView;

    private BaseAdapter adapter;

    public static ImageAlbumFragment newInstance(String[] pathArray) {
        ImageAlbumFragment fragment = new ImageAlbumFragment();
        Bundle args = new Bundle();
        args.putStringArray("path_array", pathArray);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments or no array, nothing is preselected.
        String[] paths = getArguments() == null ? null : getArguments().getStringArray("path_array");
        if (paths != null) {
            // Preselected paths count toward the limit even if the album doesn't contain them.
            selectedPaths.addAll(Arrays.asList(paths));
        }
        gridView = new GridView(getActivity());
        gridView.setNumColumns(4);
        // 2 dp between cells, for example 6 px at density 3.
        int spacing = (int) (2 * WhistleUtils.getDisplayDensity(getActivity()));
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // images only changes on the main thread, where this runs, so the position matches
                // what the grid shows.
                togglePicked(images.get(position).path);
            }
        });
        loadImages();
        return gridView;
    }

    private void loadImages() {
        // The main-looper handler carries the result back, because images and the adapter are
        // touched only on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ImageItem> query;
                try {
                    // Runs on the worker thread; the context is that of the grid built in
                    // onCreateView.
                    query = WhistleUtils.queryLocalImages(gridView.getContext());
                } catch (RuntimeException e) {
                    // No media store to read (e.g. no storage permission): the album stays empty.
                    e.printStackTrace();
                    query = new ArrayList<ImageItem>();
                }
                final List<ImageItem> found = query;
                // Sorted on the worker thread, before the swap.
                Collections.sort(found, new Comparator<ImageItem>() {
                    @Override
                    public int compare(ImageItem a, ImageItem b) {
                        // Descending by dateAdded, for example 200 before 100; equal dates compare
                        // as 0. It uses comparisons rather than subtraction, so it cannot
                        // overflow.
                        return a.dateAdded == b.dateAdded ? 0 : (a.dateAdded > b.dateAdded ? -1 : 1);
                    }
                });
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Replaced and announced in one main-thread step, so the adapter never
                        // sees a half-filled list.
                        images.clear();
                        images.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    final void togglePicked(String path) {
        // Unpicking is always allowed, even when the picked count is above the limit.
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else {
            // Read from the host activity's intent on each pick. For example, with max 9 and 9
            // picked, a tenth tap shows a toast naming the limit and changes nothing.
            int max = getActivity().getIntent().getIntExtra("max", 9);
            if (selectedPaths.size() >= max) {
                ToastUtils.makeText("最多选择" + max + "张图片", 0).show();
                return;
            }
            selectedPaths.add(path);
        }
        // Redraws every cell so the check marks follow the selection.
        adapter.notifyDataSetChanged();
    }

    /** The picked paths, in the order they were picked. */
    public String[] getSelectedPaths() {
        return selectedPaths.toArray(new String[selectedPaths.size()]);
    }

    final class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                // Before the grid is measured, getColumnWidth can be 0, so a quarter of the
                // parent's width is used. A reused cell keeps the height it got when built.
                int side = gridView.getColumnWidth() > 0 ? gridView.getColumnWidth() : parent.getWidth() / 4;
                cell = new FrameLayout(parent.getContext());
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                ImageView check = new ImageView(parent.getContext());
                // The child order is fixed (0 picture, 1 check mark), as the code below reads
                // them.
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            }
            String path = images.get(position).path;
            ImageView image = (ImageView) cell.getChildAt(0);
            ImageView check = (ImageView) cell.getChildAt(1);
            // The path is wrapped as a file URI for Universal Image Loader.
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), image);
            // Set on every bind, so a reused cell doesn't keep another picture's mark.
            check.setImageResource(selectedPaths.contains(path) ? R.drawable.icon_select_checked : R.drawable.vote_unchecked);
            return cell;
        }
    }
}
