/*
 * Runs all of the app's image picking through one flow. Each pick method builds an Intent and
 * passes a result listener to startForResult, which needs the Activity to implement
 * ActivityResultStarter. Every listener ignores request codes other than its own and returns true
 * once it has handled its own. Album loading queries the media store on the application's worker
 * handler and posts the result back through mainHandler, where cachedAlbums is written. attach
 * registers one media-store observer that drops the cache and notifies listeners, and detach
 * unregisters it; the multi-pick result replaces the shared albums list, which release() empties
 * together with the local-id map.
 */
package com.prirarix.whistle.app.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.prirarix.baselib.listener.ActivityResultStarter;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AlbumInfo;
import com.prirarix.whistle.common.entity.LocalImageInfo;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.ui.ImageAlbumActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks images for the app: the phone's albums from the media store, a photo from the camera,
 * several images from the album screen or one from the system picker. The images picked so far
 * are kept in albums (also named selectedImages).
 */
public class AlbumManager {
    /**
     * Request codes passed to startForResult. Each result listener returns false for any code but
     * its own, so the three must stay distinct for a result to reach the right callback.
     */
    static final int REQUEST_CAMERA = 0x7101;
    static final int REQUEST_ALBUM = 0x7102;
    static final int REQUEST_SINGLE = 0x7103;
    private static final String LOCAL_ID_PREFIX = "wxLocalResource://";

    public interface AlbumChangeListener {
        void onAlbumChanged();
    }

    public interface AlbumLoadCallback {
        void onAlbumsLoaded(List<AlbumInfo> albums);
    }

    public interface CameraCallback {
        void onPhotoTaken(String path);
    }

    public interface MultiPickCallback {
        void onImagesPicked(ArrayList<LocalImageInfo> images);
    }

    public interface SinglePickCallback {
        void onImagePicked(String path);
    }

    /**
     * The user's choice in the pick dialog.
     */
    public interface PickDialogListener {
        void onCameraSelected();

        void onAlbumSelected(int count);
    }

    /**
     * The images from the last multi-pick. They are sent to the album screen as preselected paths
     * and rebuilt from its result; the list holds LocalImageInfo entries, not AlbumInfo.
     */
    public final List<LocalImageInfo> albums = new ArrayList<LocalImageInfo>();
    /**
     * The same list object as albums, so a change made through either name shows through the
     * other.
     */
    public final List<LocalImageInfo> selectedImages = albums;

    private final WhistleApplication application;
    /**
     * Bound to the main looper, so album results and media-store change callbacks arrive on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AlbumChangeListener> changeListeners = new ArrayList<AlbumChangeListener>();
    /**
     * Maps each id made by getLocalId to its file path; it is filled on every getLocalId call and
     * emptied only by release().
     */
    private final Map<String, String> localPaths = new HashMap<String, String>();
    /**
     * Last query result. It is written only on the main thread, and the media observer sets it to
     * null so that the next loadAlbums queries again.
     */
    private List<AlbumInfo> cachedAlbums;
    /**
     * Non-null exactly while an observer is registered, which keeps attach from registering a
     * second one.
     */
    private ContentObserver mediaObserver;

    public AlbumManager(WhistleApplication application) {
        this.application = application;
    }

    /**
     * Loads the albums on the worker thread, or hands over the last loaded ones unless refresh is
     * set. The callback runs on the main thread.
     */
    public final void loadAlbums(boolean refresh, final AlbumLoadCallback callback) {
        // The cached path calls back at once on the caller's thread; the query path calls back
        // later on the main thread.
        if (!refresh && cachedAlbums != null) {
            callback.onAlbumsLoaded(cachedAlbums);
            return;
        }
        // The media-store query can be slow, so it runs on the worker handler. The result is
        // posted to the main thread before the cache is written.
        application.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                final List<AlbumInfo> result = queryAlbums();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cachedAlbums = result;
                        callback.onAlbumsLoaded(result);
                    }
                });
            }
        });
    }

    private List<AlbumInfo> queryAlbums() {
        // A LinkedHashMap keeps albums in the order their first row appears, and rows come newest
        // first (DATE_ADDED DESC), so the album holding the most recent image comes first.
        Map<String, AlbumInfo> albumMap = new LinkedHashMap<String, AlbumInfo>();
        Cursor cursor = application.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query may return null; the result is then an empty list.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String bucketId = cursor.getString(0);
                    // Rows are grouped by bucket id. The first row of a bucket creates the
                    // AlbumInfo with that row's display name, and each row adds one image and adds
                    // one to count. Rows with buckets A, B, A give A with two images, then B with
                    // one.
                    AlbumInfo album = albumMap.get(bucketId);
                    if (album == null) {
                        album = new AlbumInfo();
                        album.id = bucketId;
                        album.albumName = cursor.getString(1);
                        albumMap.put(bucketId, album);
                    }
                    LocalImageInfo image = new LocalImageInfo();
                    image.setImagePath(cursor.getString(2));
                    album.imageList.add(image);
                    album.count++;
                }
            } finally {
                // Closed in finally so that a failure while reading rows doesn't leak the cursor.
                cursor.close();
            }
        }
        return new ArrayList<AlbumInfo>(albumMap.values());
    }

    public final void addAlbumChangeListener(AlbumChangeListener listener) {
        changeListeners.add(listener);
    }

    /**
     * While an album screen is attached, changes in the media store reach the listeners.
     */
    public final void attach(Activity activity) {
        // Registers at most one observer however often attach is called; the true argument makes
        // it also fire for URIs beneath the images URI.
        if (mediaObserver == null) {
            mediaObserver = new ContentObserver(mainHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    // Dropping the cache makes the next loadAlbums query again instead of
                    // returning the old albums.
                    cachedAlbums = null;
                    // Iterates over a copy, so a listener that adds listeners, or calls detach,
                    // while being notified doesn't break the loop.
                    for (AlbumChangeListener listener : new ArrayList<AlbumChangeListener>(changeListeners)) {
                        listener.onAlbumChanged();
                    }
                }
            };
            activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    true, mediaObserver);
        }
    }

    public final void detach(Activity activity) {
        if (mediaObserver != null) {
            activity.getContentResolver().unregisterContentObserver(mediaObserver);
            mediaObserver = null;
        }
        // Listeners are cleared even when no observer was registered.
        changeListeners.clear();
    }

    /**
     * The id under which a web page refers to a local image.
     */
    public final String getLocalId(String path) {
        // The id is the prefix plus the path's hashCode in hex, so the same path always gives the
        // same id. The pair is stored so that getLocalPath can map the id back.
        String localId = LOCAL_ID_PREFIX + Integer.toHexString(path.hashCode());
        localPaths.put(localId, path);
        return localId;
    }

    public final String getLocalPath(String localId) {
        // Returns null for an id that getLocalId has not made since the last release().
        return localPaths.get(localId);
    }

    public final void takePhoto(Activity activity, final CameraCallback callback) {
        // The file name carries the current time in milliseconds, so each capture gets its own
        // file in the images directory.
        final File file = new File(WhistleUtils.getImagesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the photo to this file instead of returning it in the result
        // intent, so the listener checks the file and not data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startForResult(activity, intent, REQUEST_CAMERA, new PreferenceManager.OnActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_CAMERA) {
                    return false;
                }
                // A photo counts only if the camera reported RESULT_OK and the file exists. Its
                // absolute path goes to scanMediaFile before the callback gets it.
                if (resultCode == Activity.RESULT_OK && file.exists()) {
                    WhistleUtils.scanMediaFile(application, file.getAbsolutePath());
                    callback.onPhotoTaken(file.getAbsolutePath());
                }
                // Returns true as handled even when the user cancelled; nothing is called back
                // then.
                return true;
            }
        });
    }

    /**
     * Opens the album screen with the images picked so far; the screen returns the paths of the
     * picked images in "path_array".
     */
    public final void pickImages(Activity activity, int maxCount, final MultiPickCallback callback) {
        // The current picks go to the album screen as paths so that it can show them as already
        // selected.
        String[] paths = new String[albums.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = albums.get(i).getImagePath();
        }
        Intent intent = new Intent(activity, ImageAlbumActivity.class);
        intent.putExtra("max", maxCount);
        intent.putExtra("path_array", paths);
        startForResult(activity, intent, REQUEST_ALBUM, new PreferenceManager.OnActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_ALBUM) {
                    return false;
                }
                // On cancel or a missing result intent the current picks stay as they were.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String[] picked = data.getStringArrayExtra("path_array");
                    // The screen's result replaces the whole selection, and a null array leaves it
                    // empty. The callback gets a copy, so later changes to albums don't reach it.
                    albums.clear();
                    if (picked != null) {
                        for (String path : picked) {
                            LocalImageInfo image = new LocalImageInfo();
                            image.setImagePath(path);
                            albums.add(image);
                        }
                    }
                    callback.onImagesPicked(new ArrayList<LocalImageInfo>(albums));
                }
                return true;
            }
        });
    }

    public final void pickImage(Activity activity, final SinglePickCallback callback) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startForResult(activity, intent, REQUEST_SINGLE, new PreferenceManager.OnActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_SINGLE) {
                    return false;
                }
                // The picked content URI is turned into a file path; if that fails, nothing is
                // called back.
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    String path = queryPath(data.getData());
                    if (path != null) {
                        callback.onImagePicked(path);
                    }
                }
                return true;
            }
        });
    }

    private String queryPath(Uri uri) {
        // A file URI already carries the path; any other URI is looked up in the media store's
        // DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = application.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor yields null, which pickImage treats as no pick.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Lets the user choose between the camera and the albums.
     */
    public final void showPickDialog(Activity activity, final int count, final PickDialogListener listener) {
        new AlertDialog.Builder(activity).setItems(new String[]{"拍照", "从相册选择"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera and any other index is the albums; count is handed
                        // through unchanged.
                        if (which == 0) {
                            listener.onCameraSelected();
                        } else {
                            listener.onAlbumSelected(count);
                        }
                    }
                }).show();
    }

    /**
     * Forgets the picked images once the screen that picked them is gone.
     */
    public final void release() {
        albums.clear();
        localPaths.clear();
    }

    /**
     * The cast throws ClassCastException if the activity doesn't implement ActivityResultStarter,
     * and every pick method depends on it.
     */
    private static void startForResult(Activity activity, Intent intent, int requestCode,
            PreferenceManager.OnActivityResultListener listener) {
        ((ActivityResultStarter) activity).startActivityForResult(intent, requestCode, listener);
    }
}
