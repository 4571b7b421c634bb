/*
 * Tracks the title bar animation through two flags on the activity.
 */
package com.prirarix.whistle.ui;

import android.view.animation.Animation;

/**
 * Marks the title bar slide as running while it plays; once it ends the bar counts as shown.
 */
final class TitleBarAnimationListener implements Animation.AnimationListener {
    final MyNoticeActivity activity;

    TitleBarAnimationListener(MyNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // animationRunning is true from start to end, so the activity can tell a slide is in
        // progress.
        activity.animationRunning = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.animationRunning = false;
        // animationEnabled becomes true after the first completed slide, and nothing here sets it
        // back.
        activity.animationEnabled = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
