/*
 * Shares content from a browser page to QQ and reports success or failure back to the page.
 * execute first checks that the app's package is installed, then picks one of three paths from the
 * title, desc, link and imgUrl fields. It rejects the call when all four are empty, or sends desc
 * as plain text through an explicit intent when it is the only one set. Otherwise it downloads
 * imgUrl to a local file and hands everything to OnekeyShare. The page's result on that path comes
 * later from the download or share listener, not when execute returns.
 */
package com.prirarix.whistle.module.browser.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.ImageFileLoader;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.HashMap;

import org.json.JSONObject;
import com.prirarix.whistle.ui.browser.BrowserProxy;

public class OnMenuShareQQCommand extends BrowserCommand {

    public OnMenuShareQQCommand(BrowserProxy browserProxy, String cmdId, String cmdName) {
        super(browserProxy, cmdId, cmdName);
    }

    @Override
    public void execute(JSONObject params) {
        if(!WhistleUtils.isAppInstalled(proxy.getBrowser(), "com.tencent.mobileqq")){
            sendFailedResult("分享失败，没有安装QQ");
            return;
        }
        final String title = JsonUtils.getString(params, "title");
        final String desc = JsonUtils.getString(params, "desc");
        final String link = JsonUtils.getString(params, "link");
        final String imgUrl = JsonUtils.getString(params, "imgUrl");
        final String musicUrl = JsonUtils.getString(params, "musicUrl");

        // musicUrl is not part of this check, so a page sending only musicUrl is still rejected.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(desc) && TextUtils.isEmpty(link) && TextUtils.isEmpty(imgUrl)) {
            sendFailedResult("参数错误");

        } else if(TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc) && TextUtils.isEmpty(link)&&TextUtils.isEmpty(imgUrl)){
            shareText2QQ(desc);

        }else {
            // Reached whenever title, link or imgUrl is set, including when imgUrl itself is
            // empty, so every share here starts with an ImageFileLoader.load call.
            ImageFileLoader.load(imgUrl,
                    WhistleUtils.getImageFilePath(imgUrl),
                    new ImageFileLoader.ImageDownloadListener() {

                        @Override
                        public void onStart(String url, String localFile) {

                        }

                        @Override
                        public void onSuccess(String localFile) {
                            // The downloaded file's local path, not imgUrl, becomes the image
                            // passed to doShare.
                            doShare(proxy.getBrowser(),title, link, desc, localFile, musicUrl);
                        }

                        @Override
                        public void onProgress(int current) {

                        }

                        @Override
                        public void onFailure(String cause) {
                            sendFailedResult("图片下载失败");
                        }
                    }, true);
        }
    }

    /**
     * Wraps the explicit intent in a chooser and reports success as soon as the chooser starts,
     * without waiting for the user to finish sharing.
     */
    public void shareText2QQ(String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        try {
            // Targeting a fixed activity class means startActivity can throw if the installed app
            // lacks it; that exception is reported by its simple class name.
            sendIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            Intent i = Intent.createChooser(sendIntent, "选择分享途径");
            if (i != null) {
                proxy.getBrowser().startActivity(i);
                sendSucceedResult(new JSONObject());
            }
        } catch (Exception e) {
            sendFailedResult("分享失败，" + e.getClass().getSimpleName());
        }
    }

    /**
     * Sets up one OnekeyShare instance per share. titleUrl is passed to two separate calls, and
     * the listener registered below is where the page gets its single result for this path.
     */
    private void doShare(Context context, String title, String titleUrl, String description, String info, String musicUrl) {
        final OnekeyShare oks = new OnekeyShare();
        // title标题
        oks.a(title);
        // titleUrl是标题的网络链接
        oks.b(titleUrl);
        // text是分享文本
        oks.c(description);
        // imagePath是图片的本地路径，未提供时使用默认图片
        if (info != null) {
            oks.d(info);
        } else {
            oks.d(WhistleUtils.getDefaultShareImagePath());
        }
        // url是分享链接
        oks.e(titleUrl);
        // musicUrl仅用于分享音乐类型
        if (musicUrl != null) {
            oks.g(musicUrl);
        }

        oks.a();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.b();
        oks.c();
        // onComplete shows a toast before sending an empty success object, while error and cancel
        // only send failure messages.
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
        oks.f("QQ");
        // 启动分享GUI
        oks.show(context);
    }
}
