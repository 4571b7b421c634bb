/*
 * Receives the school picture URL and shows it in the home page's background view.
 */
package com.prirarix.whistle.ui;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;

/**
 * The school's picture becomes the home page background for a user without an avatar; a user
 * with one gets the blurred avatar instead.
 */
final class SchoolPicCallback extends ResponseCallback<DataObject<String>> {
    final MainPage page;

    SchoolPicCallback(MainPage page) {
        this.page = page;
    }

    @Override
    public void onResult(HttpTask<DataObject<String>> task) {
        DataObject<String> response = task.result;
        // An empty URL, a failed answer or a closing page all stop here. isFinishing keeps the
        // image from loading into a page being torn down.
        if (response == null || !response.isOk() || TextUtils.isEmpty(response.getData()) || page.isFinishing()) {
            return;
        }
        UserBean user = page.app.getCurrentUser();
        // A user with an avatar is left untouched here. Otherwise the URL is shown through
        // Universal Image Loader's shared instance.
        if (TextUtils.isEmpty(user.getHead())) {
            ImageLoader.getInstance().displayImage(response.getData(), (ImageView) page.findViewById(R.id.bg));
        }
    }
}
