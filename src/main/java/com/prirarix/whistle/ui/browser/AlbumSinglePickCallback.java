/*
 * Wraps the single picked path in a one-element list, so ChooseImageCommand handles it through the
 * same selectPicSucceed path as multiple picks.
 */
package com.prirarix.whistle.ui.browser;

import com.prirarix.whistle.app.manager.AlbumManager;

import java.util.Collections;

/**
 * The one picture picked for the page becomes the command's result.
 */
final class AlbumSinglePickCallback implements AlbumManager.SinglePickCallback {
    final ChooseImageCommand command;

    AlbumSinglePickCallback(ChooseImageCommand command) {
        this.command = command;
    }

    @Override
    public void onImagePicked(String path) {
        command.selectPicSucceed(Collections.singletonList(path));
    }
}
