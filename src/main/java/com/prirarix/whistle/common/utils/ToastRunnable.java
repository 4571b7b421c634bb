/*
 * Holds a context and a text and shows them as a short toast when run, so it has to run on a
 * thread with a looper, usually the main thread.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast; posted to the main thread by code that may run elsewhere.
 */
final class ToastRunnable implements Runnable {
    private final Context context;
    private final String text;

    ToastRunnable(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public void run() {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
