/*
 * Per-frame listener that moves the welcome view's margins and size between large and small values
 * kept on the login activity. The direction depends on whether the keyboard is showing.
 */
package com.prirarix.whistle.module.login.view;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Resizes the welcome image while the animation runs: towards the small sizes when the keyboard
 * shows, back to the large ones when it hides.
 */
final class WelcomeAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final LoginActivity activity;
    final boolean keyboardShown;

    WelcomeAnimationListener(LoginActivity activity, boolean keyboardShown) {
        this.activity = activity;
        this.keyboardShown = keyboardShown;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        // Fraction of the way from the large to the small sizes.
        float shrink = keyboardShown ? value : 1 - value;
        LoginActivity a = activity;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) a.welcomeText.getLayoutParams();
        // Each value is the large size minus its delta times shrink. With welTopLarge 100,
        // welTopDelta 40 and shrink 0.25, the top margin is 90; at shrink 1 it reaches 60.
        lp.topMargin = (int) (a.welTopLarge - a.welTopDelta * shrink);
        lp.bottomMargin = (int) (a.welBottomLarge - a.welBottomDelta * shrink);
        lp.width = (int) (a.welWidthLarge - a.welWidthDelta * shrink);
        lp.height = (int) (a.welHeightLarge - a.welHeightDelta * shrink);
        // setLayoutParams is called again so the changed params trigger a new layout pass.
        a.welcomeText.setLayoutParams(lp);
    }
}
