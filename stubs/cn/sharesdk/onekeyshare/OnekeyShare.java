/*
 * Stand-in for ShareSDK's OnekeyShare (the ShareSDK is not served by any registry). A share
 * service is not rebuilt here: show() hands the collected share content to the callback as a
 * completed share on the chosen platform. The short names a..g, a(), b(), c() and the field a are
 * the forms the browser commands call.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {
    public final HashMap<String, Object> a = new HashMap<>();
    private PlatformActionListener callback;
    private OnekeyShareTheme theme = OnekeyShareTheme.CLASSIC;

    public void setTitle(String title) { a.put("title", title); }

    public void setTitleUrl(String titleUrl) { a.put("titleUrl", titleUrl); }

    public void setText(String text) { a.put("text", text); }

    public void setImagePath(String imagePath) { a.put("imagePath", imagePath); }

    public void setComment(String comment) { a.put("comment", comment); }

    public void setUrl(String url) { a.put("url", url); }

    public void setMusicUrl(String musicUrl) { a.put("musicUrl", musicUrl); }

    public void setSite(String site) { a.put("site", site); }

    public void setSiteUrl(String siteUrl) { a.put("siteUrl", siteUrl); }

    public void setPlatform(String platform) { a.put("platform", platform); }

    public void setSilent(boolean silent) { a.put("silent", silent); }

    public void setDialogMode() { a.put("dialogMode", true); }

    public void disableSSOWhenAuthorize() { a.put("disableSSO", true); }

    public void setTheme(OnekeyShareTheme theme) { this.theme = theme; }

    public void setCallback(PlatformActionListener callback) { this.callback = callback; }

    public void a(String title) { setTitle(title); }

    public void b(String titleUrl) { setTitleUrl(titleUrl); }

    public void c(String text) { setText(text); }

    public void d(String imagePath) { setImagePath(imagePath); }

    public void e(String url) { setUrl(url); }

    public void f(String platform) { setPlatform(platform); }

    public void g(String musicUrl) { setMusicUrl(musicUrl); }

    public void a() { setSilent(false); }

    public void b() { setDialogMode(); }

    public void c() { disableSSOWhenAuthorize(); }

    /**
     * Unlike ShareSDK's OnekeyShare, which opens a share menu, nothing is shown here. Without a
     * callback, the call does nothing. With no platform set, the reported platform name is empty.
     */
    public void show(Context context) {
        if (callback != null) {
            Object platform = a.get("platform");
            callback.onComplete(new Platform(platform == null ? "" : platform.toString()), 9, new HashMap<>(a));
        }
    }
}
