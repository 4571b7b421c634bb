/*
 * Shares a page's title, link and image to the WechatMoments platform and reports the outcome to
 * the page. execute checks that the app package is installed and rejects input where title, link
 * and imgUrl are all empty. It downloads imgUrl first only when that is a non-file URI. doShare
 * hands the result to WhistleUtils.share with a listener that sends the page's success or failure.
 */
package com.prirarix.whistle.module.browser.sdk;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.ImageFileLoader;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.HashMap;

import org.json.JSONObject;
import com.prirarix.whistle.ui.browser.BrowserProxy;

public class OnMenuShareTimelineCommand extends BrowserCommand {

    public OnMenuShareTimelineCommand(BrowserProxy browserProxy, String cmdId, String cmdName) {
        super(browserProxy, cmdId, cmdName);
    }

    @Override
    public void execute(JSONObject params) {
        if (!WhistleUtils.isAppInstalled(proxy.getBrowser(), "com.tencent.mm")) {
            sendFailedResult("分享失败，没有安装微信");
            return;
        }
        final String title = JsonUtils.getString(params, "title");
        final String link = JsonUtils.getString(params, "link");
        final String imgUrl = JsonUtils.getString(params, "imgUrl");

        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(link) && TextUtils.isEmpty(imgUrl)) {
            sendFailedResult("参数错误");
        } else if (!TextUtils.isEmpty(imgUrl) && ImageDownloader.Scheme.ofUri(imgUrl) != ImageDownloader.Scheme.FILE) {
            ImageFileLoader.load(imgUrl,
                    WhistleUtils.getImageFilePath(imgUrl),
                    new ImageFileLoader.ImageDownloadListener() {

                        @Override
                        public void onStart(String url, String localFile) {

                        }

                        @Override
                        public void onSuccess(String localFile) {
                            doShare(title, link, localFile);
                        }

                        @Override
                        public void onProgress(int current) {

                        }

                        @Override
                        public void onFailure(String cause) {
                            sendFailedResult("图片下载失败");
                        }
                    }, true);
        } else {
            // Reached when imgUrl is empty or a file URI; a null imgUrl becomes an empty string,
            // and a file URI is passed unchanged with its scheme.
            doShare(title, link, imgUrl == null ? "" : imgUrl);
        }
    }

    private void doShare(String title, String link, String imagePath) {
        // title is passed twice and no desc is read for this command, so the page cannot supply
        // separate text here.
        WhistleUtils.share(proxy.getBrowser(), title, link
                , title, imagePath, null, new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int arg1, Throwable e) {
                sendFailedResult("分享失败，" + e.getMessage());
            }

            @Override
            public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
                // Success shows a toast and then sends an empty JSON object; error and cancel send
                // messages only.
                CustomToast.showResource(proxy.getBrowser(), R.string.ssdk_oks_share_completed);
                sendSucceedResult(new JSONObject());
            }

            @Override
            public void onCancel(Platform platform, int arg1) {
                sendFailedResult("分享失败，用户取消了该操作");
            }

        }, "WechatMoments");
    }
}
