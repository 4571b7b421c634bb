/*
 * Turns the images picked from the album into their file paths, in pick order, and passes them to
 * ChooseImageCommand as a successful selection.
 */
package com.prirarix.whistle.ui.browser;

import com.prirarix.whistle.app.manager.AlbumManager;
import com.prirarix.whistle.common.entity.LocalImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for the page become the command's result.
 */
final class AlbumMultiPickCallback implements AlbumManager.MultiPickCallback {
    final ChooseImageCommand command;

    AlbumMultiPickCallback(ChooseImageCommand command) {
        this.command = command;
    }

    @Override
    public void onImagesPicked(ArrayList<LocalImageInfo> images) {
        List<String> paths = new ArrayList<String>();
        for (LocalImageInfo image : images) {
            paths.add(image.getImagePath());
        }
        // An empty pick still reaches selectPicSucceed, as an empty list.
        command.selectPicSucceed(paths);
    }
}
