/*
 * Static helpers that build and start Intents for screens the caller does not own. An incoming
 * link is rewrapped as an ACTION_VIEW Intent for NoticeDetailActivity. Settings screens are opened
 * by package name, with a fallback on older systems. WeChat is launched through its package's
 * launch intent, and a list of image paths is packed into notice JSON for AlbumPreviewActivity.
 */
package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;
import com.prirarix.whistle.ui.AlbumPreviewActivity;

import java.util.ArrayList;

/**
 * Opens screens outside the current one: system settings, WeChat, the image viewer, and the
 * target of a link into the app.
 */
public final class AppSettingsUtils {

    private AppSettingsUtils() {
    }

    /**
     * A link into the app (ACTION_VIEW, e.g. a shared notice with "msg_id") opens its notice.
     */
    public static void handleSchemeIntent(Intent intent) {
        // The activity is started from the application context rather than an activity, so
        // FLAG_ACTIVITY_NEW_TASK has to be added before startActivity.
        WhistleApplication application = WhistleApplication.getInstance();
        Intent target = new Intent(application, NoticeDetailActivity.class);
        target.setAction(Intent.ACTION_VIEW);
        // The URI and every extra are copied over, so NoticeDetailActivity receives the same data
        // as the incoming link; a link with no extras carries only its data.
        target.setData(intent.getData());
        if (intent.getExtras() != null) {
            target.putExtras(intent.getExtras());
        }
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(target);
    }

    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        context.startActivity(intent);
    }

    public static void openNotificationSettings(Context context, String packageName) {
        // Per-app notification settings exist from Android 8.0 (API 26); older systems get the app
        // details screen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
            context.startActivity(intent);
        } else {
            openAppSettings(context, packageName);
        }
    }

    public static void openWeChat(Activity activity) {
        // A null launch intent means no launchable activity exists for that package; the catch
        // below shows the same toast if starting still fails.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            Toast.makeText(activity, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the images full screen, starting at index, with a save button.
     */
    public static void openImageViewer(Activity activity, ArrayList<String> images, View view, int index) {
        // The paths go into a NoticeContentBean, which is serialised with WhistleUtils.gson into a
        // NoticeBean's msg_content; that notice is serialised again for the "message" extra, next
        // to the NOTICEIMAGE preview type and the start index in "item".
        NoticeContentBean content = new NoticeContentBean();
        content.setImg_path(images);
        NoticeBean notice = new NoticeBean();
        notice.setMsg_content(WhistleUtils.gson.toJson(content));
        Intent intent = new Intent(activity, AlbumPreviewActivity.class);
        intent.putExtra("previewType", AlbumPreviewActivity.PreviewType.NOTICEIMAGE.getValue());
        intent.putExtra("message", WhistleUtils.gson.toJson(notice));
        intent.putExtra("item", index);
        intent.putExtra("canSave", true);
        activity.startActivity(intent);
    }
}
