/*
 * Handles a profile-change broadcast by refreshing the drawer fragment and redrawing the home page
 * background.
 */
package com.prirarix.whistle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirarix.whistle.R;
import com.prirarix.whistle.ui.fragment.UserInfoFragment;

/**
 * The user's profile changed: the drawer shows the new details and the background is blurred from
 * the new avatar (its local file when the change carries one).
 */
final class MyInfoChangedReceiver extends BroadcastReceiver {
    final MainPage page;

    MyInfoChangedReceiver(MainPage page) {
        this.page = page;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The drawer fragment lives in R.id.main_left and may not be attached. A null lookup skips
        // only the refresh; the background is still redrawn.
        UserInfoFragment fragment = (UserInfoFragment) page.getSupportFragmentManager().findFragmentById(R.id.main_left);
        if (fragment != null) {
            fragment.refresh();
        }
        // The extra is null when the broadcast carries no local file, and it is passed on as is.
        MainPage.showBlurredBackground(page, intent.getStringExtra("head_local_path"));
    }
}
