/*
 * A task that starts the loading image's animation, choosing the kind of animation from the
 * drawable the image view holds when the task runs.
 */
package com.prirarix.whistle.common.utils;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Starts the loading image: a frame animation runs as it is, any other image spins.
 */
final class StartLoadingAnimRunnable implements Runnable {
    private final ImageView imageView;

    StartLoadingAnimRunnable(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void run() {
        // Read at run time, so whatever drawable was set before this task was posted decides the
        // animation.
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        } else {
            // A pivot at half the view's width and height turns the image about its centre, one
            // full turn from 0 to 360 degrees.
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            // One turn per second, repeated without end; the linear interpolator keeps the speed
            // even so the turns join without a pause.
            rotate.setInterpolator(new LinearInterpolator());
            imageView.startAnimation(rotate);
        }
    }
}
