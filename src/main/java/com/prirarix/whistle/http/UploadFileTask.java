/*
 * Subclass of HttpAsyncTask that adds nothing: its constructor forwards the task and context
 * unchanged, so all behaviour is inherited.
 */
package com.prirarix.whistle.http;

import android.content.Context;

import com.prirarix.whistle.common.http.HttpAsyncTask;
import com.prirarix.whistle.common.http.HttpTask;

/**
 * The older name of HttpAsyncTask: uploads the task's file and hands back the raw reply.
 */
public class UploadFileTask extends HttpAsyncTask {
    public UploadFileTask(HttpTask task, Context context) {
        super(task, context);
    }
}
