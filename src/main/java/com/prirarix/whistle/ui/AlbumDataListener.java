/*
 * Reacts to album change notifications by asking the shared album manager to reload. The loaded
 * list goes to a new AlbumLoadCallback bound to the same activity, which replaces the rows in
 * place.
 */
package com.prirarix.whistle.ui;

import com.prirarix.whistle.app.manager.AlbumManager;
import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * When the phone's albums change, they are loaded again (not from the cache) and the list is
 * rebuilt.
 */
final class AlbumDataListener implements AlbumManager.AlbumChangeListener {
    final AlbumListActivity activity;

    AlbumDataListener(AlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAlbumChanged() {
        // The true argument is what requests the uncached load; each change builds its own
        // callback instance.
        WhistleApplication.getInstance().albumManager.loadAlbums(true, new AlbumLoadCallback(activity));
    }
}
