/*
 * End listener of the welcome animation. It clears the activity's animating flag and starts one
 * more run if the keyboard state changed meanwhile.
 */
package com.prirarix.whistle.module.login.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends an animation run; if the keyboard changed state meanwhile, animates to the new state.
 */
final class WelcomeAnimatorListener extends AnimatorListenerAdapter {
    final LoginActivity activity;

    WelcomeAnimatorListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        activity.animating = false;
        // When keyboardVisible and lastKeyboardVisible differ, another run animates toward the
        // current keyboard state.
        if (activity.keyboardVisible != activity.lastKeyboardVisible) {
            activity.animateWelcome(activity.keyboardVisible);
        }
    }
}
