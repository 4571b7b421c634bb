/*
 * Handles a browser command that downloads the file at the "fileUrl" parameter into the app
 * download directory and reports its local path as "localId". The target path is built from the
 * URL's file name and rejected if it resolves outside that directory. An existing file is reused
 * only when its size matches the remote length; otherwise the file is fetched again. Progress is
 * reported unless "isShowProgressTips" is given as something other than 1.
 */
package com.prirarix.whistle.module.browser.sdk;

import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.ResultCallback;
import com.prirarix.whistle.common.utils.FileDownloader;
import com.prirarix.whistle.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import com.prirarix.whistle.ui.browser.BrowserProxy;

public class DownloadFileCommand extends BrowserCommand {
    private final String KEY_FILE_PATH = "fileUrl";
    private final String KEY_IS_SHOW_PROGRESS_TIPS = "isShowProgressTips";
    public DownloadFileCommand(BrowserProxy browserProxy, String str, String str2) {
        super(browserProxy, str, str2);
    }

    @Override
    public void execute(JSONObject params) {
        if (!params.has("fileUrl")) {
            sendFailedResult("参数错误，没有fileUrl");
            return;
        }
        final String fileUrl = JsonUtils.getString(params, "fileUrl");
        boolean showTips = true;
        // Progress tips default to on; any value other than 1, such as 0 or 2, turns them off.
        int showProgressInt = 1;
        if (params.has("isShowProgressTips")) {
            showProgressInt = JsonUtils.getInt(params, "isShowProgressTips", 1);
        }
        if (1 != showProgressInt) {
            showTips = false;
        }
        final String downloadDir = String.valueOf(WhistleUtils.getDownloadDir());
        final String filePath = downloadDir + File.separator + WhistleUtils.getFileNameFromUrl(fileUrl);
        // The name comes from the URL, so a name such as "../x" could escape the download
        // directory; such paths fail here.
        if (!isInsideDir(downloadDir, filePath)) {
            sendFailedResult("参数错误，fileUrl无效");
            return;
        }
        File file = new File(filePath);
        // Equal remote and local lengths mean the file is returned without a download; any
        // difference downloads it again.
        if (file.exists()) {
            // Copied into final locals so the anonymous callback can capture them.
            final boolean finalShowTips = showTips;
            final File file1 = file;
            FileUtils.getRemoteFileLength(fileUrl, new ResultCallback() {
                @Override
                public void onResult(Object length) {
                    if (((Long) length).longValue() == file1.length()) {
                        JSONObject result = new JSONObject();
                        JsonUtils.put(result, "localId", BrowserProxy.wrapFileSchema(filePath));
                        sendSucceedResult(result);
                    } else {
                        downLoadFile(fileUrl, filePath, finalShowTips);
                    }
                }
            });
        } else {
            downLoadFile(fileUrl, filePath, showTips);
        }
    }

    /**
     * 下载文件
     * @param fileUrl 文件地址
     * @param filePath 本地保存路径
     * @param isShowTips 是否回传下载进度
     */
    private void downLoadFile(String fileUrl, String filePath, final boolean isShowTips) {
        // Success reports the same "localId" form as the cached-file branch, so callers get one
        // result shape either way.
        FileDownloader.DownloadListener downloadListener = new FileDownloader.DownloadListener() {
            @Override
            public void onSuccess(String filePath) {
                JSONObject result = new JSONObject();
                JsonUtils.put(result, "localId", BrowserProxy.wrapFileSchema(filePath));
                sendSucceedResult(result);
            }
            @Override
            public void onProgress(int progress) {
                if(isShowTips){
                    JSONObject json = new JSONObject();
                    JsonUtils.put(json, "progress", progress);
                    sendProgressResult(json);
                }
            }
            @Override
            public void onFailure(String error) {
                sendFailedResult(error);
            }
        };

        Request request = new Request.Builder().url(fileUrl).build();
        // The call is queued asynchronously, so every result is sent from the listener after
        // execute has returned.
        new OkHttpClient().newCall(request).enqueue(new FileDownloader.DownloadCallback(downloadListener, filePath));
    }

    public static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling such as "/dl2/a" from matching base "/dl";
            // canonical paths have already resolved ".." and links.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            // The length test rejects the directory itself as a target.
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

}
