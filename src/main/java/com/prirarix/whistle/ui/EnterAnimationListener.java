/*
 * Drives photoView's size and position and the background's alpha from a ValueAnimator fraction.
 * The first update captures the view's layout width as the start size and installs the background.
 * Each update then interpolates toward screenSize and slides the offset translation to zero.
 */
package com.prirarix.whistle.ui;

import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

/**
 * The entry animation: the image grows from a small square at the tapped thumbnail to the whole
 * screen while the black background fades in.
 */
final class EnterAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final EaseShowBigImageActivity activity;
    final int offsetX;
    final int offsetY;
    final ColorDrawable background;
    private int startSize = -1;

    EnterAnimationListener(EaseShowBigImageActivity activity, int offsetX, int offsetY, ColorDrawable background) {
        this.activity = activity;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.background = background;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (Float) animation.getAnimatedValue();
        ViewGroup.LayoutParams params = activity.photoView.getLayoutParams();
        // A startSize of -1 marks the first frame. The width alone is used for both axes, so the
        // starting view is treated as square.
        if (startSize < 0) {
            startSize = params.width;
            activity.rootView.setBackgroundDrawable(background);
        }
        // At the end the pixel sizes are swapped for MATCH_PARENT, so the view keeps filling its
        // parent instead of holding fixed numbers.
        if (fraction >= 1f) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // For example, with startSize 200, a 1080x1920 screen and fraction 0.5, the width is
            // 200 + 880 × 0.5 = 640 and the height is 200 + 1720 × 0.5 = 1060. The translation is
            // half the offsets and the alpha is 127.
            params.width = (int) (startSize + (activity.screenSize.x - startSize) * fraction);
            params.height = (int) (startSize + (activity.screenSize.y - startSize) * fraction);
        }
        activity.photoView.setLayoutParams(params);
        activity.photoView.setTranslationX(offsetX * (1 - fraction));
        activity.photoView.setTranslationY(offsetY * (1 - fraction));
        background.setAlpha((int) (255 * fraction));
    }
}
