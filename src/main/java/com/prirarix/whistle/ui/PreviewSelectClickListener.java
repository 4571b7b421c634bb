/*
 * Toggles the current page's image in the shared picked list and sets the check icon to match.
 */
package com.prirarix.whistle.ui;

import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.LocalImageInfo;

import java.util.List;

/**
 * Takes the image shown out of the album manager's picked images, or puts it back. The pages stay
 * as they are, so it can be picked again.
 */
final class PreviewSelectClickListener implements View.OnClickListener {
    final AlbumPreviewActivity activity;

    PreviewSelectClickListener(AlbumPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only local albums can be picked. The empty check stops get from failing when there are
        // no images.
        if (activity.previewType != AlbumPreviewActivity.PreviewType.LOCALALBUM || activity.localImages.isEmpty()) {
            return;
        }
        LocalImageInfo image = activity.localImages.get(activity.pager.getCurrentItem());
        List<LocalImageInfo> picked = WhistleApplication.getInstance().albumManager.albums;
        // remove returns true when the image was picked, so one call both tests and unpicks. Like
        // the contains check in PreviewPageChangeListener, it depends on LocalImageInfo equality.
        if (picked.remove(image)) {
            activity.selectView.setImageResource(R.drawable.vote_unchecked);
        } else {
            picked.add(image);
            activity.selectView.setImageResource(R.drawable.icon_select_checked);
        }
    }
}
