package com.prirarix.whistle.ui.browser;

import com.prirarix.whistle.app.manager.AlbumManager;

import java.util.Collections;

/**
 * The photo taken for the page becomes the command's result.
 */
final class CameraPickCallback implements AlbumManager.CameraCallback {
    final ChooseImageCommand command;

    CameraPickCallback(ChooseImageCommand command) {
        this.command = command;
    }

    @Override
    public void onPhotoTaken(String path) {
        command.selectPicSucceed(Collections.singletonList(path));
    }
}
