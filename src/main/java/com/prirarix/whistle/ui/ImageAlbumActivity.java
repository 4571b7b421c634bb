/*
 * Hosts ImageAlbumFragment, built from the "path_array" paths, in the image_album container. It
 * adds a default back view on the left and a save text view on the right whose clicks go to
 * AlbumSaveClickListener.
 */
package com.prirarix.whistle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.ui.fragment.ImageAlbumFragment;

public class ImageAlbumActivity extends SwipeBackActivity implements View.OnClickListener {
    static final String TAG = ImageAlbumActivity.class.getSimpleName();

    private FragmentManager fragmentManager = null;
    ImageAlbumFragment albumFragment = null;

    private int maxCount = 9;

    private String[] pathArray = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_album_activity);
        Intent intent = getIntent();
        // Falls back to 9 when the "max" extra is absent. pathArray is null when "path_array" is
        // missing and is passed to the fragment as it is.
        maxCount = intent.getIntExtra("max", 9);
        pathArray = intent.getStringArrayExtra("path_array");

        albumFragment = ImageAlbumFragment.newInstance(pathArray);
        fragmentManager = getSupportFragmentManager();
        // replace removes any fragment already in the container before adding this one, so
        // repeated creation does not stack albums.
        fragmentManager.beginTransaction().replace(R.id.image_album, albumFragment).commit();
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        View view = generateTextRightView(R.string.save);
        view.setOnClickListener(new AlbumSaveClickListener(this));
        return view;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {

    }

}
