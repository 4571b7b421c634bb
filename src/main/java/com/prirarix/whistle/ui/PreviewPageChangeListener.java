/*
 * Updates the counter and the select icon whenever a different preview page is selected.
 */
package com.prirarix.whistle.ui;

import android.support.v4.view.ViewPager;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * Updates the "n/total" counter and, for a local album, the check mark of the image shown.
 */
final class PreviewPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final AlbumPreviewActivity activity;

    PreviewPageChangeListener(AlbumPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // A single image shows no counter; position 2 with count 5 shows "3/5".
        activity.positionView.setText(activity.count == 1 ? "" : (position + 1) + "/" + activity.count);
        if (activity.previewType == AlbumPreviewActivity.PreviewType.LOCALALBUM) {
            // Membership is tested with the list's contains, so it depends on LocalImageInfo
            // equality. Checked means picked.
            boolean selected = WhistleApplication.getInstance().albumManager.albums
                    .contains(activity.localImages.get(position));
            activity.selectView.setImageResource(selected ? R.drawable.icon_select_checked : R.drawable.vote_unchecked);
        }
    }
}
