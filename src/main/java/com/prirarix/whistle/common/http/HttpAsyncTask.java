/*
 * Runs one multipart file upload off the main thread and hands the result back through the task's
 * callback. doInBackground posts the file and fills the task's status fields. onPostExecute, which
 * AsyncTask runs on the main thread, then stores the body and calls back.
 */
package com.prirarix.whistle.common.http;

import android.content.Context;
import android.os.AsyncTask;

import com.prirarix.whistle.common.utils.LogUtils;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.EntityUtils;

/**
 * Uploads the task's file as the multipart part "file" to the task's url. The raw reply body (null
 * on failure) becomes the task's result, and the callback gets the task on the main thread.
 */
public class HttpAsyncTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = HttpAsyncTask.class.getSimpleName();

    protected final HttpTask task;
    protected final Context context;

    public HttpAsyncTask(HttpTask task, Context context) {
        this.task = task;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // The url's scheme picks the client: "https:" uses the HTTPS client, anything else the
            // plain one.
            HttpClient client = task.url.startsWith("https:") ? HttpClientFactory.getHttpsClient()
                    : HttpClientFactory.getClient();
            HttpPost post = new HttpPost(task.url);
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("file", new FileBody(new File(task.filePath)));
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            task.statusCode = response.getStatusLine().getStatusCode();
            task.reasonPhrase = response.getStatusLine().getReasonPhrase();
            // statusText gets the same reason phrase as reasonPhrase.
            task.statusText = task.reasonPhrase;
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            LogUtils.debug(TAG, "upload " + task.filePath + " -> " + task.statusCode + " " + body);
            // Only 200 passes the body on; any other status, e.g. 404, gives null even though the
            // body was read and logged.
            return task.statusCode == 200 ? body : null;
        } catch (Exception e) {
            // Any exception ends with null instead of propagating, so onPostExecute and the
            // callback still run.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(String body) {
        // setResult receives null on failure; the callback runs only when one was set.
        task.setResult(body);
        if (task.callback != null) {
            task.callback.onResult(task);
        }
    }
}
