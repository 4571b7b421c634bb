/*
 * A lazily built singleton that scans two environment variables once, sorts each existing
 * directory into the USB list or the SD list, and picks the root path from those lists. The lists
 * and the root are set only in the constructor; getInstance is synchronized so that concurrent
 * first calls build only one instance.
 */
package com.prirarix.whistle.common.utils;

import android.text.TextUtils;

import com.prirarix.whistle.common.app.WhistleApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes the system names in its environment: SD cards and USB drives. The root is
 * the first SD card, else the first USB drive, else the app's own files directory.
 */
public final class StorageConfig {
    private static StorageConfig instance;

    public final List<String> sdCardPaths = new ArrayList<String>();
    public final List<String> usbPaths = new ArrayList<String>();
    public String rootPath;

    public static synchronized StorageConfig getInstance() {
        if (instance == null) {
            instance = new StorageConfig();
        }
        return instance;
    }

    private StorageConfig() {
        // EXTERNAL_STORAGE is added first, so its directory, if it exists and its name has no usb
        // in it, becomes the root.
        addPaths(System.getenv("EXTERNAL_STORAGE"));
        addPaths(System.getenv("SECONDARY_STORAGE"));
        if (!sdCardPaths.isEmpty()) {
            rootPath = sdCardPaths.get(0);
        } else if (!usbPaths.isEmpty()) {
            rootPath = usbPaths.get(0);
        } else {
            // This fallback needs the application instance to exist by the time getInstance is
            // first called.
            rootPath = WhistleApplication.getInstance().getFilesDir().getAbsolutePath();
        }
    }

    private void addPaths(String paths) {
        if (TextUtils.isEmpty(paths)) {
            return;
        }
        // The variables hold colon-separated paths; for example,
        // "/storage/sdcard1:/storage/usbotg" adds sdcard1 to the SD list and usbotg to the USB
        // list, if both are directories.
        for (String path : paths.split(":")) {
            // Empty pieces from doubled or trailing colons are skipped, and so are paths that are
            // not existing directories.
            if (!TextUtils.isEmpty(path) && new File(path).isDirectory()) {
                // Sorted by name alone: any path containing usb, in any case, counts as a USB
                // drive.
                if (path.toLowerCase().contains("usb")) {
                    usbPaths.add(path);
                } else {
                    sdCardPaths.add(path);
                }
            }
        }
    }
}
