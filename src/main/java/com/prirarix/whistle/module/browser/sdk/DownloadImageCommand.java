/*
 * Downloads an image named by the page, copies it into the image save directory, asks for a media
 * scan and returns the copy's local reference. ImageFileLoader first writes to a temp path. The
 * success callback then copies from the path it is given to a new name in the save directory. The
 * browser's shared progress bar is shown on start only when tips are wanted, and it is hidden on
 * both success and failure.
 */
package com.prirarix.whistle.module.browser.sdk;

import android.view.View;
import android.widget.ProgressBar;

import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.ImageFileLoader;

import java.io.File;
import java.util.Random;

import org.json.JSONObject;
import com.prirarix.whistle.ui.browser.BrowserProxy;

public class DownloadImageCommand extends BrowserCommand {
    private final static String KEY_IMAGE_URL = "imageUrl";
    private final static String KEY_IS_SHOW_PROGRESS_TIPS = "isShowProgressTips";

    public DownloadImageCommand(BrowserProxy browserProxy, String str, String str2) {
        super(browserProxy, str, str2);
    }

    @Override
    public void execute(JSONObject params) {
        final String imageUrl = JsonUtils.getString(params, KEY_IMAGE_URL);
        // A missing isShowProgressTips counts as 1; any other value keeps the bar hidden.
        final boolean isNeedShowTips = 1 == JsonUtils.getInt(params, KEY_IS_SHOW_PROGRESS_TIPS, 1);
        // generateFileName is called again in onSuccess, so the temp file and the saved copy get
        // different names.
        final String smallImgPath = WhistleUtils.getTempImageDir() + File.separator + generateFileName(imageUrl);
        // Fetched once so every callback updates the same view.
        final ProgressBar mProgress = proxy.getBrowser().getProgressBar();
        ImageFileLoader.download(imageUrl, smallImgPath, new ImageFileLoader.ImageDownloadListener() {
            @Override
            public void onSuccess(String path) {
                final String imgPath = WhistleUtils.getImageSaveDir() + File.separator + generateFileName(imageUrl);
                // Copies from the path the loader reports, not from smallImgPath.
                WhistleUtils.copyFile(new File(path), imgPath);
                WhistleUtils.scanFileToGallery(application, new File(imgPath));
                JSONObject result = new JSONObject();
                JsonUtils.put(result, "localId", BrowserProxy.wrapFileSchema(imgPath));
                sendSucceedResult(result);
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String errorMsg) {
                sendFailedResult(errorMsg);
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onStart(String url, String totalSize) {
                if(isNeedShowTips){
                    mProgress.setVisibility(View.VISIBLE);
                    mProgress.setProgress(0);
                }

            }

            @Override
            public void onProgress(int progress) {
                if(isNeedShowTips){
                    mProgress.setProgress(progress);
                }
            }
        },true);
    }

    /**
     * 生成文件名:以长度+时间戳
     */
    private String generateFileName(String url) {
        // Keeps the text from the last dot only when it is at most four characters and lacks a
        // backslash followed by a slash. For example, "a.jpg" keeps ".jpg", while "a.jpeg" or
        // "a.jpg?x=1" fall back to ".png". A URL with no dot gets no extension.
        String fileType = "";
        int end = url.lastIndexOf(".");
        if (end >= 0) {
            fileType = url.substring(end);
        }
        if (end != -1 && (fileType.contains("\\/") || fileType.length() > 4)) {
            //默认格式
            fileType = ".png";
        }
        // The long timestamp and the random int are added numerically before the string joins. The
        // name is therefore one number, which is smaller than the timestamp when the int is
        // negative.
        return System.currentTimeMillis() + new Random().nextInt() + fileType;
    }
}
