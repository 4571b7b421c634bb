/*
 * An Animation whose applyTransformation sets the view's top margin on every frame from the
 * interpolated time and the view's current height. Views whose layout params have no margins are
 * left as they are.
 */
package com.prirarix.whistle.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view in or out at the top by animating its top margin: mode 1 brings it down from
 * above its own height to its place, any other mode moves it back up out of sight.
 */
public class SlideAnimation extends Animation {
    private final View view;
    private final int mode;

    public SlideAnimation(View view, int mode) {
        this.view = view;
        this.mode = mode;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        int height = view.getHeight();
        // Mode 1 runs progress from 1 down to 0, so for a 100 px view the margin goes from -100 to
        // 0 and the view slides in. Other modes run 0 to 1, moving the margin from 0 to -100.
        float progress = mode == 1 ? 1f - interpolatedTime : interpolatedTime;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Height is read on every frame, so a view not yet laid out (height 0) keeps a margin of
        // 0.
        lp.topMargin = (int) (-height * progress);
        view.setLayoutParams(lp);
    }

    @Override
    public boolean willChangeBounds() {
        // true tells the animation framework that the view's layout bounds change while the
        // animation runs.
        return true;
    }
}
