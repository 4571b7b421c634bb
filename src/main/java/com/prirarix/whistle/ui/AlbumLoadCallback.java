/*
 * Copies a loaded album list into the activity's two parallel lists, the raw AlbumInfo objects and
 * the row data built from each, then tells the adapter to redraw.
 */
package com.prirarix.whistle.ui;

import com.prirarix.whistle.app.manager.AlbumManager;
import com.prirarix.whistle.common.entity.AlbumInfo;

import java.util.List;

/**
 * Shows the loaded albums: one row per album, in the manager's order.
 */
final class AlbumLoadCallback implements AlbumManager.AlbumLoadCallback {
    final AlbumListActivity activity;

    AlbumLoadCallback(AlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAlbumsLoaded(List<AlbumInfo> albums) {
        // Both lists are cleared first so that a reload replaces rows instead of appending. They
        // must keep the same length and order because clicks index albums by row position.
        activity.albums.clear();
        activity.albums.addAll(albums);
        activity.itemData.clear();
        for (AlbumInfo info : albums) {
            activity.itemData.add(AlbumListActivity.buildAlbumItemData(activity, info));
        }
        activity.adapter.notifyDataSetChanged();
    }
}
