/*
 * Turns a tapped row into the picker's result: the row position indexes activity.albums, and that
 * album's id and name are returned under "album_id" and "album_name" before the activity finishes.
 */
package com.prirarix.whistle.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prirarix.whistle.common.entity.AlbumInfo;

/**
 * Returns the tapped album to the caller.
 */
final class AlbumItemClickListener implements AdapterView.OnItemClickListener {
    final AlbumListActivity activity;

    AlbumItemClickListener(AlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position only matches albums because AlbumLoadCallback fills albums and itemData in
        // the same order, so any change to one list has to be made to the other.
        AlbumInfo album = activity.albums.get(position);
        Intent data = new Intent();
        data.putExtra("album_id", album.id);
        data.putExtra("album_name", album.albumName);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
