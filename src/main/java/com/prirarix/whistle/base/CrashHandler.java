/*
 * Saves each uncaught exception, with its thread name and stack trace, to a new file in a crash
 * folder under the app's root path, then passes the same exception to defaultHandler. One shared
 * instance comes from getInstance.
 */
package com.prirarix.whistle.base;

import android.content.Context;

import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.File;
import java.io.PrintWriter;

/**
 * Writes each uncaught exception to crash/crash-&lt;time&gt;.cr under the app's root directory (the
 * welcome screen counts recent ones), then hands it on to the handler that was installed before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashHandler.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static CrashHandler instance;

    public Context context;
    /**
     * Set from outside; when null, the crash is only written to the file and not passed on.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Synchronized, so threads that call this at the same moment still get the same single
     * instance.
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private CrashHandler() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            File dir = new File(WhistleUtils.getRootPath() + File.separator + "crash");
            // The result of mkdirs is ignored: if the folder cannot be made, the PrintWriter
            // constructor throws and the catch below handles it.
            dir.mkdirs();
            // The current time in milliseconds makes each crash file name unique.
            PrintWriter out = new PrintWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".cr"));
            out.println("thread: " + thread.getName());
            throwable.printStackTrace(out);
            out.close();
        } catch (Exception e) {
            // A failed write is only logged, so the exception still reaches the earlier handler
            // below.
            LogUtils.logThrowable(TAG, e);
        }
        // Passing the exception on last keeps the platform's normal crash handling after the file
        // is written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
