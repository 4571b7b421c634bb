/*
 * Opens the album manager's pick dialog and turns both of its outcomes into one callback. A camera
 * shot becomes a one-item list tagged "camera". An album pick is passed on unchanged, tagged
 * "album". The application's AlbumManager is looked up on each pick, and clear() releases it and
 * resets the mode.
 */
package com.prirarix.whistle.common.manager;

import android.app.Activity;

import com.prirarix.whistle.app.manager.AlbumManager;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.LocalImageInfo;

import java.util.ArrayList;

/**
 * Lets the user pick images from the camera or the albums, through the app's AlbumManager. The
 * listener is told where the images came from ("camera" or "album").
 */
public final class ImagePickerManager {
    public static final String MODE_ONLY_IMAGE = "mode_only_image";

    public interface OnImagePickedListener {
        void onPicked(String flagMsg, ArrayList<LocalImageInfo> images);
    }

    private final WhistleApplication application;
    /** What may be picked; only images in "mode_only_image". */
    public String mode = MODE_ONLY_IMAGE;

    public ImagePickerManager(WhistleApplication application) {
        this.application = application;
    }

    /**
     * maxCount goes only to the dialog, while the album branch uses the count that the dialog
     * reports back.
     */
    public void pick(final Activity activity, final int maxCount, final OnImagePickedListener listener) {
        final AlbumManager albums = application.albumManager;
        albums.showPickDialog(activity, maxCount, new AlbumManager.PickDialogListener() {
            @Override
            public void onCameraSelected() {
                albums.takePhoto(activity, new AlbumManager.CameraCallback() {
                    @Override
                    public void onPhotoTaken(String path) {
                        // Only the path is set, so the other fields of LocalImageInfo keep their
                        // defaults.
                        LocalImageInfo image = new LocalImageInfo();
                        image.setImagePath(path);
                        ArrayList<LocalImageInfo> images = new ArrayList<LocalImageInfo>();
                        images.add(image);
                        listener.onPicked("camera", images);
                    }
                });
            }

            @Override
            public void onAlbumSelected(int count) {
                albums.pickImages(activity, count, new AlbumManager.MultiPickCallback() {
                    @Override
                    public void onImagesPicked(ArrayList<LocalImageInfo> images) {
                        // The list from AlbumManager is handed on as is, without being copied or
                        // checked.
                        listener.onPicked("album", images);
                    }
                });
            }
        });
    }

    /**
     * Forgets the last pick.
     */
    public void clear() {
        // The album manager is released first, then mode returns to image-only so the next pick
        // starts from the default.
        application.albumManager.release();
        mode = MODE_ONLY_IMAGE;
    }
}
