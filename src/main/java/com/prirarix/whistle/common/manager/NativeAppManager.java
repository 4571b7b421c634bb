package com.prirarix.whistle.common.manager;

import android.content.BroadcastReceiver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.http.RemoveFavoriteTypeToken;
import com.prirarix.whistle.utils.EventStatistics;
import com.prirarix.whistle.common.utils.FileDownloader;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks native app beans, download progress and tasks, and the listeners for install and download
 * changes.
 */
public class NativeAppManager {
    private static final String TAG = NativeAppManager.class.getSimpleName();

    public WhistleApplication application;

    public Map<String, AppBean> appBeans = new HashMap<String, AppBean>();

    List<AppStatusListener> listeners = new ArrayList<AppStatusListener>();

    public Map<String, Integer> downloadProgress = new HashMap<String, Integer>();

    Handler mainHandler = new Handler(Looper.getMainLooper());

    private PackageManager packageManager;

    private BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);

    private Map<String, FileDownloader.DownloadTask> downloadTasks = new HashMap<String, FileDownloader.DownloadTask>();

    /**
     * 通知所有监听者安装状态改变
     */
    static void notifyInstallStatusChanged(NativeAppManager manager, AppBean appBean, boolean installed) {
        // Listeners are iterated directly. A callback that adds or removes a listener during this
        // loop causes a ConcurrentModificationException.
        for (AppStatusListener listener : manager.listeners) {
            listener.onInstallStatusChanged(appBean, installed);
        }
    }

    /**
     * 在主线程中分发app状态改变
     */
    static void postStatusChanged(NativeAppManager manager, String appId, NativeAppStatus oldStatus,
            NativeAppStatus newStatus, Object extra) {
        // Posts to the main looper so onStatusChanged always runs on the UI thread, whatever
        // thread reported the change.
        manager.mainHandler.post(new StatusChangedRunnable(manager, appId, oldStatus, newStatus, extra));
    }

    /**
     * 通知所有监听者安装完成
     */
    static void notifyInstallChanged(NativeAppManager manager, String appId, boolean success) {
        // Runs on the caller's thread, unlike postStatusChanged.
        for (AppStatusListener listener : manager.listeners) {
            listener.onInstallChanged(appId, success);
        }
    }

    /**
     * 通知所有监听者下载完成
     */
    static void notifyDownloadChanged(NativeAppManager manager, String appId, boolean success) {
        // Runs on the caller's thread, unlike postStatusChanged.
        for (AppStatusListener listener : manager.listeners) {
            listener.onDownloadChanged(appId, success);
        }
    }

    public NativeAppManager(WhistleApplication application) {
        this.application = application;
        packageManager = application.getPackageManager();

    }

    /**
     * 添加更新状态监听
     */
    public final void addListener(AppStatusListener listener) {
        // Duplicates are not checked, so adding the same listener twice makes it get every event
        // twice.
        listeners.add(listener);
    }

    /**
     * 删除更新状态监听
     */
    public final void removeListener(AppStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * app是否已经下载
     */
    public static boolean isDownloaded(AppBean appBean) {
        // An empty or null path counts as not downloaded, without touching the file system.
        String path = WhistleUtils.getDownloadFilePath(appBean.getUrl());
        return TextUtils.isEmpty(path) ? false : new File(path).exists();
    }

    /**
     * App是否已经安装
     */
    public final boolean isInstalled(AppBean appBean) {
        // Needs getCustom_info() to be non-null, or this throws a NullPointerException.
        return isPackageInstalled(appBean.getCustom_info().getPackage_name());
    }

    /**
     * 指定包名的应用是否已经安装
     */
    private boolean isPackageInstalled(String packName) {

        // Starts as true and becomes false only when the lookup returns null or throws
        // NameNotFoundException.
        boolean result = true;
        try {
            PackageInfo info = packageManager.getPackageInfo(packName, PackageManager.GET_ACTIVITIES);
            if (info == null) {
                result = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * 取消收藏
     */
    public final void removeFavorite(String appId, String fromType, HttpCallback callback) {

        // The analytics event is logged before the request is sent, so it is recorded even if
        // removal fails.
        EventStatistics.onEvent(application, "007", EventStatistics.createParams(fromType));
        HttpManager httpManager = HttpManager.getInstance();
        // Wraps the caller's callback together with appId, so the result can be matched to this
        // app.
        RemoveFavoriteCallback removeCallback = new RemoveFavoriteCallback(this, callback, appId);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", appId);
        Type type = new RemoveFavoriteTypeToken(httpManager).getType();
        // 400004 and the query string pick the server action. The app is identified only by the
        // app_id parameter.
        HttpExecutor.execute(new HttpTask(400004, "m=collection&a=remove", params, removeCallback, type,
                HttpRequest.HttpMethod.GET));
    }

    /**
     * native app 状态枚举
     * 
     */
    public enum NativeAppStatus {
        NONE, DOWNLOADING, DOWNLOADED, INSTALLED
    }

    public interface AppStatusListener {

        // 安装完成
        public void onInstallChanged(String appId, boolean success);

        /**
         * 安装状态改变通知
         */
        public void onInstallStatusChanged(AppBean appBean, boolean installed);

        // 下载完成
        public void onDownloadChanged(String appId, boolean success);

        /**
         * app状态改变通知
         * 
         * @param appId
         * @param oldStatus
         * @param newStatus
         */
        public void onStatusChanged(String appId, NativeAppStatus oldStatus, NativeAppStatus newStatus);
    }
}
