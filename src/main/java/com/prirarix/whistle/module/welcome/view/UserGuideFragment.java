/*
 * Shows one page of the user guide by inflating a fixed layout and, when a bitmap was given to the
 * constructor, placing it in the tip image view.
 */
package com.prirarix.whistle.module.welcome.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prirarix.whistle.R;

public final class UserGuideFragment extends Fragment {
    View rootView = null;
    private Bitmap bitmap = null;

    public UserGuideFragment() {
    }

    /**
     * The bitmap is only kept here and is applied when onCreateView runs; with the no-argument
     * constructor it stays null and the layout is shown as inflated.
     */
    public UserGuideFragment(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        rootView = inflater.inflate(R.layout.user_guide_item_normal, null);
        if (bitmap != null) {
            ((ImageView) rootView.findViewById(R.id.tip_iv)).setImageBitmap(bitmap);
        }
        return rootView;
    }
}
