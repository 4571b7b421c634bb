package com.prirarix.whistle.module.preview.view;

import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.prirarix.whistle.utils.ScreenUtils;

/**
 * Opening animation: fades the black background in and grows the head image from 56dp to the
 * screen width.
 */
final class FadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final HeadPreviewActivity activity;
    final ColorDrawable background;

    FadeUpdateListener(HeadPreviewActivity activity, ColorDrawable background) {
        this.activity = activity;
        this.background = background;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        background.setAlpha((int) (255 * value));
        activity.rootView.setBackgroundDrawable(background);
        int startSize = (int) ScreenUtils.dipToPx(56, activity);
        int size = (int) (startSize + (activity.screenSize.x - startSize) * value);
        ViewGroup.LayoutParams lp = activity.headImage.getLayoutParams();
        lp.width = size;
        lp.height = size;
        activity.headImage.setLayoutParams(lp);
    }
}
