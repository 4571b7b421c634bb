/*
 * Shares page content to Wechat and reports the outcome to the page, supporting plain, music and
 * video shares. execute checks that the package is installed. It rejects input with every field
 * empty, or a music or video type without dataUrl, and downloads imgUrl first only when it is a
 * non-file URI. The type then decides whether dataUrl reaches doShare as the music or the video
 * URL. doShare configures OnekeyShare and a listener that sends exactly one result.
 */
package com.prirarix.whistle.module.browser.sdk;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.ImageFileLoader;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.HashMap;

import org.json.JSONObject;
import com.prirarix.whistle.ui.browser.BrowserProxy;

public class OnMenuShareWechatCommand extends BrowserCommand {

    public OnMenuShareWechatCommand(BrowserProxy browserProxy, String cmdId, String cmdName) {
        super(browserProxy, cmdId, cmdName);
    }

    @Override
    public void execute(JSONObject params) {
        if (!WhistleUtils.isAppInstalled(proxy.getBrowser(), "com.tencent.mm")) {
            sendFailedResult("分享失败，没有安装微信");
            return;
        }
        final String title = JsonUtils.getString(params, "title");
        final String desc = JsonUtils.getString(params, "desc");
        final String link = JsonUtils.getString(params, "link");
        final String imgUrl = JsonUtils.getString(params, "imgUrl");

        final String type = JsonUtils.getString(params, "type");
        final String dataUrl = JsonUtils.getString(params, "dataUrl");

        // type and dataUrl count too, so a page sending only a type such as image passes this
        // check and reaches doShare with the other fields null.
        if (TextUtils.isEmpty(title)
                && TextUtils.isEmpty(link)
                && TextUtils.isEmpty(imgUrl)
                && TextUtils.isEmpty(desc)
                && TextUtils.isEmpty(type)
                && TextUtils.isEmpty(dataUrl)) {
            sendFailedResult("参数错误");
        } else if (("music".equalsIgnoreCase(type) || "video".equalsIgnoreCase(type) )
                && TextUtils.isEmpty(dataUrl)) {
            sendFailedResult("music 和 video 类型，缺少dataUrl参数");
        } else if (!TextUtils.isEmpty(imgUrl) && ImageDownloader.Scheme.ofUri(imgUrl) != ImageDownloader.Scheme.FILE) {
            ImageFileLoader.load(imgUrl,
                    WhistleUtils.getImageFilePath(imgUrl),
                    new ImageFileLoader.ImageDownloadListener() {

                        @Override
                        public void onStart(String url, String localFile) {

                        }

                        @Override
                        public void onSuccess(String localFile) {
                            // Same mapping as the else branch below: music passes dataUrl as
                            // musicUrl, video as videoUrl, and any other type, including none,
                            // drops dataUrl.
                            if ("music".equalsIgnoreCase(type)) {
                                doShare(proxy.getBrowser(), title, link, desc, localFile, dataUrl, null);
                            } else if ("video".equalsIgnoreCase(type)) {
                                doShare(proxy.getBrowser(), title, link, desc, localFile, null, dataUrl);
                            } else {
                                doShare(proxy.getBrowser(), title, link, desc, localFile, null, null);
                            }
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
            if ("music".equalsIgnoreCase(type)) {
                doShare(proxy.getBrowser(), title, link, desc, imgUrl, dataUrl, null);
            } else if ("video".equalsIgnoreCase(type)) {
                doShare(proxy.getBrowser(), title, link, desc, imgUrl, null, dataUrl);
            } else {
                doShare(proxy.getBrowser(), title, link, desc, imgUrl, null, null);
            }
        }
    }

    /**
     * True only for a desc-only share. Example: desc "hi" with every other argument null or empty
     * gives true, and adding a link gives false.
     */
    private boolean isText(String title, String link, String desc, String imagePath, String musicUrl, String videoUrl) {
        return !TextUtils.isEmpty(desc) && TextUtils.isEmpty(title)
                && TextUtils.isEmpty(link) && TextUtils.isEmpty(imagePath)
                && TextUtils.isEmpty(musicUrl) && TextUtils.isEmpty(videoUrl);
    }

    /**
     * The image, music and video steps test for null, not emptiness, so an empty string passed
     * instead of null still takes the set branch.
     */
    private void doShare(Context context, String title, String titleUrl, String description, String info, String musicUrl, String videoUrl) {
        final OnekeyShare oks = new OnekeyShare();
        // title标题
        oks.a(title);
        // text是分享文本
        oks.c(description);
        // imagePath是图片的本地路径，纯文本分享之外未提供时使用默认图片
        if (info != null) {
            oks.d(info);
        } else if(!isText(title, titleUrl, description, info, musicUrl, videoUrl)) {
            oks.d(WhistleUtils.getDefaultShareImagePath());
        }

        // url是分享链接
        oks.e(titleUrl);
        // musicUrl仅用于分享音乐类型
        if (musicUrl != null) {
            oks.g(musicUrl);
            // execute never passes musicUrl and videoUrl together; if both were set, the later
            // shareType 6 would replace 5.
            oks.a.put("shareType", 5);
        }
        
        if (videoUrl != null) {
            // The video URL is stored under url in the same map that holds shareType.
            oks.a.put("url", videoUrl);
            oks.a.put("shareType", 6);
        }

        oks.a();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.b();
        oks.c();
        // onComplete shows a toast before the empty success object, while error and cancel send
        // failure messages only.
        oks.setCallback(new PlatformActionListener() {
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                CustomToast.showResource(proxy.getBrowser(), R.string.ssdk_oks_share_completed);
                sendSucceedResult(new JSONObject());
            }

            public void onError(Platform platform, int action, Throwable t) {
                sendFailedResult("分享失败，" + t.getMessage());
            }

            public void onCancel(Platform platform, int action) {
                sendFailedResult("分享失败，用户取消了该操作");
            }
        });
        oks.f("Wechat");
        // 启动分享GUI
        oks.show(context);
    }
}
