/*
 * Each time the drawer opens, looks up the fragment held in the R.id.main_left container and
 * refreshes it.
 */
package com.prirarix.whistle.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.ui.fragment.UserInfoFragment;

/**
 * Opening the side drawer shows the user's current details in it.
 */
final class DrawerStateListener extends DrawerLayout.SimpleDrawerListener {
    final MainPage page;

    DrawerStateListener(MainPage page) {
        this.page = page;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        UserInfoFragment fragment = (UserInfoFragment) page.getSupportFragmentManager().findFragmentById(R.id.main_left);
        // The lookup can return null when no fragment is attached yet. The cast requires that
        // whatever sits in main_left is a UserInfoFragment.
        if (fragment != null) {
            fragment.refresh();
        }
    }
}
