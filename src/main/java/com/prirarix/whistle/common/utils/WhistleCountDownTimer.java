/*
 * Wraps an Android CountDownTimer with a fixed one-second interval and passes both of its
 * callbacks to the listener given at construction. start and cancel pass straight through; the
 * listener is called without a null check, so it must be set.
 */
package com.prirarix.whistle.common.utils;

import android.os.CountDownTimer;

/**
 * A countdown that ticks every second and reports to a listener.
 */
public final class WhistleCountDownTimer {

    public interface Listener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private final CountDownTimer timer;

    public WhistleCountDownTimer(long millisInFuture, final Listener listener) {
        // A 5000 ms countdown calls onTick about every 1000 ms with the time left, then calls
        // onFinish once.
        timer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                listener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
    }

    public void start() {
        timer.start();
    }

    public void cancel() {
        timer.cancel();
    }
}
