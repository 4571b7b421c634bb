/*
 * Takes the pick dialog's choice and starts either the camera or the album picker on
 * ChooseImageCommand, passing count through unchanged.
 */
package com.prirarix.whistle.ui.browser;

import com.prirarix.whistle.app.manager.AlbumManager;

/**
 * The user's choice between the camera and the albums.
 */
final class PickDialogCallback implements AlbumManager.PickDialogListener {
    final ChooseImageCommand command;

    PickDialogCallback(ChooseImageCommand command) {
        this.command = command;
    }

    @Override
    public void onCameraSelected() {
        command.startCamera();
    }

    @Override
    public void onAlbumSelected(int count) {
        command.startAlbum(count);
    }
}
