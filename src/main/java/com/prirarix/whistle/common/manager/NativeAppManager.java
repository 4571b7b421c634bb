/*
 * Keeps the device-side state of native apps and spreads app events to listeners. packageReceiver
 * is registered for package add, remove and replace broadcasts; collection, recommendation and
 * subscription requests go out through HttpExecutor, and an OK DataObject reply fires the matching
 * notify method before the caller's callback runs. AppStatusListener objects live in listeners,
 * the five other kinds share changeListeners as plain objects, and each notify method walks a copy
 * of both and calls every interface the object implements. appBeans lets collection and package
 * events find the AppBean for an app id or package name.
 */
package com.prirarix.whistle.common.manager;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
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

public class NativeAppManager {
    private static final String TAG = NativeAppManager.class.getSimpleName();

    public WhistleApplication application;

    /**
     * App beans by app id; nativeApps below is this same map object, so a change through either
     * name shows in both. notifyCollectionChanged and notifyPackageChanged look apps up here.
     */
    public Map<String, AppBean> appBeans = new HashMap<String, AppBean>();

    /**
     * Only AppStatusListener objects; the other listener kinds go to changeListeners.
     */
    List<AppStatusListener> listeners = new ArrayList<AppStatusListener>();

    public Map<String, Integer> downloadProgress = new HashMap<String, Integer>();

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private PackageManager packageManager;

    private BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);

    /**
     * downloadingApps below is this same map object, so entries put through either name are seen
     * through both.
     */
    private Map<String, FileDownloader.DownloadTask> downloadTasks = new HashMap<String, FileDownloader.DownloadTask>();

    /** The native apps being downloaded, by app id. */
    public final Map<String, FileDownloader.DownloadTask> downloadingApps = downloadTasks;

    /** The native app beans, by app id. */
    public final Map<String, AppBean> nativeApps = appBeans;

    /** Listeners of the other kinds below (collection, subscription, app and status changes). */
    private final List<Object> changeListeners = new ArrayList<Object>();

    /**
     * 通知所有监听者安装状态改变
     */
    static void notifyInstallStatusChanged(NativeAppManager manager, AppBean appBean, boolean installed) {
        // Listeners are iterated over a copy, so a callback may add or remove a listener during
        // this loop.
        for (AppStatusListener listener : new ArrayList<AppStatusListener>(manager.listeners)) {
            // Only the AppStatusListener list hears install status changes; changeListeners isn't
            // walked here.
            listener.onInstallStatusChanged(appBean, installed);
        }
    }

    /**
     * 在主线程中分发app状态改变
     */
    static void postStatusChanged(NativeAppManager manager, String appId, NativeAppStatus oldStatus,
            NativeAppStatus newStatus, Object extra) {
        // Posting returns at once; the runnable runs later on the main thread.
        manager.mainHandler.post(new StatusChangedRunnable(manager, appId, oldStatus, newStatus, extra));
    }

    /**
     * 通知所有监听者安装完成
     */
    static void notifyInstallChanged(NativeAppManager manager, String appId, boolean success) {
        // AppStatusListeners are called first, then every AppChangeListener in changeListeners;
        // other kinds there are skipped by the instanceof test.
        for (AppStatusListener listener : new ArrayList<AppStatusListener>(manager.listeners)) {
            listener.onInstallChanged(appId, success);
        }
        for (Object listener : new ArrayList<Object>(manager.changeListeners)) {
            if (listener instanceof AppChangeListener) {
                ((AppChangeListener) listener).onInstallChanged(appId, success);
            }
        }
    }

    /**
     * 通知所有监听者下载完成
     */
    static void notifyDownloadChanged(NativeAppManager manager, String appId, boolean success) {
        // Download results reach only AppStatusListeners.
        for (AppStatusListener listener : new ArrayList<AppStatusListener>(manager.listeners)) {
            listener.onDownloadChanged(appId, success);
        }
    }

    public NativeAppManager(WhistleApplication application) {
        this.application = application;
        packageManager = application.getPackageManager();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI as data, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        // Registered on the application context rather than on any one screen.
        application.registerReceiver(packageReceiver, filter);
    }

    /**
     * 添加更新状态监听
     */
    public final void addListener(AppStatusListener listener) {
        // No duplicate check: a listener added twice is called twice per event, and one
        // removeListener call takes out only one copy.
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
        // Static: looks only at the file mapped from the app's URL; an empty or null path counts
        // as not downloaded.
        String path = WhistleUtils.getDownloadFilePath(appBean.getUrl());
        return TextUtils.isEmpty(path) ? false : new File(path).exists();
    }

    /**
     * App是否已经安装
     */
    public final boolean isInstalled(AppBean appBean) {
        // The bean must carry custom info; installation is judged by its package name alone.
        return isPackageInstalled(appBean.getCustom_info().getPackage_name());
    }

    /**
     * 指定包名的应用是否已经安装
     */
    private boolean isPackageInstalled(String packName) {

        // Starts true and turns false only when the lookup returns null or throws
        // NameNotFoundException, the usual signal that the package isn't installed.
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

        // Logs event 007 with the source type, then sends the same collection remove request as
        // cancelCollection; unlike that method, the reply goes to RemoveFavoriteCallback (holding
        // this manager, the caller's callback and the app id) instead of through notifying.
        EventStatistics.onEvent(application, "007", EventStatistics.createParams(fromType));
        HttpManager httpManager = HttpManager.getInstance();
        RemoveFavoriteCallback removeCallback = new RemoveFavoriteCallback(this, callback, appId);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", appId);
        Type type = new RemoveFavoriteTypeToken(httpManager).getType();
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

    /**
     * Every method has an empty default body, so an implementer overrides only the events it
     * needs; which one arrives depends on which notify method runs.
     */
    public interface AppStatusListener {

        // 安装完成
        public default void onInstallChanged(String appId, boolean success) {
        }

        /**
         * 安装状态改变通知
         */
        public default void onInstallStatusChanged(AppBean appBean, boolean installed) {
        }

        // 下载完成
        public default void onDownloadChanged(String appId, boolean success) {
        }

        /**
         * app状态改变通知
         * 
         * @param appId
         * @param oldStatus
         * @param newStatus
         */
        public default void onStatusChanged(String appId, NativeAppStatus oldStatus, NativeAppStatus newStatus) {
        }

        /**
         * Sent by notifyCollectionChanged before the AppBean's collection flag is updated.
         */
        default void onCollectionChanged(String appId, boolean collected) {
        }

        /**
         * notifyRecommendChanged reaches only this interface.
         */
        default void onRecommendChanged(String appId, boolean recommended) {
        }

        default void onSubscriptionChanged(AppBean app, boolean subscribed) {
        }
    }

    /**
     * The screens listen under several names; each kind hears the events it has methods for.
     */
    public interface AppChangeListener {
        default void onCollectionChanged(String appId, boolean collected) {
        }

        /**
         * notifyAppChanged calls this and onAppChanged back to back with the same arguments.
         */
        default void onAppStateChanged(AppBean app, boolean added) {
        }

        default void onAppRemoved(String packageName, boolean isAppInfo) {
        }

        default void onAppUpdated(String packageName, boolean isAppInfo) {
        }

        default void onInstallChanged(String appId, boolean success) {
        }

        /** The app was added to (added true) or taken off the user's apps. */
        default void onAppChanged(AppBean app, boolean added) {
        }
    }

    public interface AppStateListener {
        /**
         * From notifyPackageChanged, appId is null when the package matches no known app.
         */
        default void onAppStatusChanged(String appId, boolean installed) {
        }

        default void onAppChanged(AppBean app, boolean added) {
        }

        default void onCollectionChanged(String appId, boolean collected) {
        }
    }

    public interface OnAppChangeListener {
        /**
         * Gets the app id instead of the bean, unlike the other onAppChanged methods.
         */
        default void onAppChanged(String appId, boolean added) {
        }

        default void onAppStatusChanged(String appId, boolean installed) {
        }

        default void onSubscriptionChanged(AppBean app, boolean subscribed) {
        }
    }

    public interface OnAppStateChangeListener {
        default void onCollectChanged(String appId, boolean collected) {
        }

        default void onAppInfoChanged(AppBean app, boolean added) {
        }

        /**
         * uninstalled is the inverse of the installed flag given to notifyPackageChanged.
         */
        default void onAppListChanged(String appId, boolean uninstalled) {
        }
    }

    public interface StatusListener {
        /**
         * Reached only through notifyStatusChanged.
         */
        default void onStatusChanged(String appId, NativeAppStatus oldStatus, NativeAppStatus newStatus) {
        }
    }

    /**
     * This and the registration methods below for the five other kinds all share changeListeners;
     * the kind is decided only at dispatch by instanceof, so addAppChangeListener and this
     * overload are interchangeable.
     */
    public final void addListener(AppChangeListener listener) {
        changeListeners.add(listener);
    }

    public final void removeListener(AppChangeListener listener) {
        changeListeners.remove(listener);
    }

    public final void addListener(OnAppChangeListener listener) {
        changeListeners.add(listener);
    }

    public final void removeListener(OnAppChangeListener listener) {
        changeListeners.remove(listener);
    }

    public final void addAppChangeListener(AppChangeListener listener) {
        changeListeners.add(listener);
    }

    public final void removeAppChangeListener(AppChangeListener listener) {
        changeListeners.remove(listener);
    }

    public final void registerListener(AppStateListener listener) {
        changeListeners.add(listener);
    }

    public final void unregisterListener(AppStateListener listener) {
        changeListeners.remove(listener);
    }

    public final void addOnAppStateChangeListener(OnAppStateChangeListener listener) {
        changeListeners.add(listener);
    }

    public final void removeOnAppStateChangeListener(OnAppStateChangeListener listener) {
        changeListeners.remove(listener);
    }

    public final void addStatusListener(StatusListener listener) {
        changeListeners.add(listener);
    }

    public final void removeStatusListener(StatusListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * Goes to the listeners list, the same as addListener(AppStatusListener).
     */
    public final void addAppStatusListener(AppStatusListener listener) {
        addListener(listener);
    }

    public final void removeAppStatusListener(AppStatusListener listener) {
        removeListener(listener);
    }

    /**
     * Runs on the caller's thread; an object that is both an AppStatusListener and a
     * StatusListener hears the change twice.
     */
    final void notifyStatusChanged(String appId, NativeAppStatus oldStatus, NativeAppStatus newStatus) {
        for (Object listener : allListeners()) {
            if (listener instanceof AppStatusListener) {
                ((AppStatusListener) listener).onStatusChanged(appId, oldStatus, newStatus);
            }
            if (listener instanceof StatusListener) {
                ((StatusListener) listener).onStatusChanged(appId, oldStatus, newStatus);
            }
        }
    }

    private List<Object> allListeners() {
        // A fresh copy, listeners first then changeListeners, so AppStatusListeners hear each
        // event first and callbacks may add or remove listeners while it is walked.
        List<Object> all = new ArrayList<Object>(listeners);
        all.addAll(changeListeners);
        return all;
    }

    /**
     * The app was added to or removed from the user's collection.
     */
    final void notifyCollectionChanged(String appId, boolean collected) {
        for (Object listener : allListeners()) {
            if (listener instanceof AppStatusListener) {
                ((AppStatusListener) listener).onCollectionChanged(appId, collected);
            }
            if (listener instanceof AppChangeListener) {
                ((AppChangeListener) listener).onCollectionChanged(appId, collected);
            }
            if (listener instanceof AppStateListener) {
                ((AppStateListener) listener).onCollectionChanged(appId, collected);
            }
            if (listener instanceof OnAppStateChangeListener) {
                ((OnAppStateChangeListener) listener).onCollectChanged(appId, collected);
            }
        }
        // After the listeners, the bean's collection flag is set and notifyAppChanged fires with
        // the same flag; e.g. notifyCollectionChanged("7", true) with bean "7" in appBeans marks
        // it collected and then reports it added. Unknown ids stop after the listener calls.
        AppBean app = appBeans.get(appId);
        if (app != null) {
            app.setIscollection(collected);
            notifyAppChanged(app, collected);
        }
    }

    /**
     * The app was added to or taken off the user's apps.
     */
    final void notifyAppChanged(AppBean app, boolean added) {
        // One object implementing several of these interfaces gets each matching callback for the
        // same change.
        for (Object listener : allListeners()) {
            if (listener instanceof AppChangeListener) {
                ((AppChangeListener) listener).onAppStateChanged(app, added);
                ((AppChangeListener) listener).onAppChanged(app, added);
            }
            if (listener instanceof AppStateListener) {
                ((AppStateListener) listener).onAppChanged(app, added);
            }
            if (listener instanceof OnAppChangeListener) {
                ((OnAppChangeListener) listener).onAppChanged(app.getApp_id(), added);
            }
            if (listener instanceof OnAppStateChangeListener) {
                ((OnAppStateChangeListener) listener).onAppInfoChanged(app, added);
            }
        }
    }

    final void notifyRecommendChanged(String appId, boolean recommended) {
        for (Object listener : allListeners()) {
            if (listener instanceof AppStatusListener) {
                ((AppStatusListener) listener).onRecommendChanged(appId, recommended);
            }
        }
    }

    /**
     * Reaches AppStatusListener and OnAppChangeListener objects only.
     */
    final void notifySubscriptionChanged(AppBean app, boolean subscribed) {
        for (Object listener : allListeners()) {
            if (listener instanceof AppStatusListener) {
                ((AppStatusListener) listener).onSubscriptionChanged(app, subscribed);
            }
            if (listener instanceof OnAppChangeListener) {
                ((OnAppChangeListener) listener).onSubscriptionChanged(app, subscribed);
            }
        }
    }

    /**
     * A package was installed (installed true) or removed on the device.
     */
    final void notifyPackageChanged(String packageName, boolean installed) {
        AppBean app = null;
        // Walks every bean without breaking, so when two beans share a package name the last one
        // in map order is used; beans without custom info are skipped. packageName must not be
        // null, since equals is called on it.
        for (AppBean bean : appBeans.values()) {
            if (bean.getCustom_info() != null && packageName.equals(bean.getCustom_info().getPackage_name())) {
                app = bean;
            }
        }
        if (app != null) {
            // The install status callback is sent only for packages tied to a known bean.
            notifyInstallStatusChanged(this, app, installed);
        }
        // Unknown packages still go to the listeners below, with a null app id.
        String appId = app == null ? null : app.getApp_id();
        for (Object listener : allListeners()) {
            if (listener instanceof AppChangeListener) {
                // installed true gives onAppUpdated, false gives onAppRemoved; the second argument
                // tells whether the package matched a bean.
                if (installed) {
                    ((AppChangeListener) listener).onAppUpdated(packageName, app != null);
                } else {
                    ((AppChangeListener) listener).onAppRemoved(packageName, app != null);
                }
            }
            if (listener instanceof AppStateListener) {
                ((AppStateListener) listener).onAppStatusChanged(appId, installed);
            }
            if (listener instanceof OnAppChangeListener) {
                ((OnAppChangeListener) listener).onAppStatusChanged(appId, installed);
            }
            if (listener instanceof OnAppStateChangeListener) {
                ((OnAppStateChangeListener) listener).onAppListChanged(appId, !installed);
            }
        }
    }

    /**
     * Wraps the caller's callback: onSuccess runs first, and only when the result is a DataObject
     * whose isOk is true, so listeners see the change before the caller. The caller's callback
     * runs for every result, success or not, so it must not be null.
     */
    private ResponseCallback notifying(final ResponseCallback callback, final Runnable onSuccess) {
        return new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                if (task.result instanceof DataObject && ((DataObject) task.result).isOk()) {
                    onSuccess.run();
                }
                callback.onResult(task);
            }
        };
    }

    /**
     * Adds the app to the user's collection.
     */
    public final void addCollection(final String appId, String appName, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", appId);
        // The anonymous TypeToken subclass keeps the generic DataObject<Object> type at runtime
        // for Gson, the same in each request below.
        HttpExecutor.execute(new HttpTask(400003, "m=collection&a=add", params, notifying(callback, new Runnable() {
            @Override
            public void run() {
                notifyCollectionChanged(appId, true);
            }
        }), new TypeToken<DataObject<Object>>() {
        }.getType(), HttpRequest.HttpMethod.GET));
    }

    /**
     * Same request id and endpoint as removeFavorite, but an OK reply reports the app uncollected
     * through notifyCollectionChanged.
     */
    public final void cancelCollection(final String appId, String appName, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", appId);
        HttpExecutor.execute(new HttpTask(400004, "m=collection&a=remove", params, notifying(callback, new Runnable() {
            @Override
            public void run() {
                notifyCollectionChanged(appId, false);
            }
        }), new TypeToken<DataObject<Object>>() {
        }.getType(), HttpRequest.HttpMethod.GET));
    }

    /**
     * Takes a recommended app off the user's home page.
     */
    public final void cancelRecommendApp(String aid, final String appId, ResponseCallback callback) {
        // Sends aid and app_id; an OK reply calls notifyRecommendChanged with false.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("aid", aid);
        params.put("app_id", appId);
        HttpExecutor.execute(new HttpTask(400007, "m=app&a=cancelRecommend", params, notifying(callback, new Runnable() {
            @Override
            public void run() {
                notifyRecommendChanged(appId, false);
            }
        }), new TypeToken<DataObject<Object>>() {
        }.getType(), HttpRequest.HttpMethod.GET));
    }

    /**
     * Puts a recommended app that was taken off back on the user's home page.
     */
    public final void reCancelRecommendApp(String aid, final String appId, ResponseCallback callback) {
        // The reverse of cancelRecommendApp: an OK reply reports recommended true.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("aid", aid);
        params.put("app_id", appId);
        HttpExecutor.execute(new HttpTask(400008, "m=app&a=reCancelRecommend", params, notifying(callback, new Runnable() {
            @Override
            public void run() {
                notifyRecommendChanged(appId, true);
            }
        }), new TypeToken<DataObject<Object>>() {
        }.getType(), HttpRequest.HttpMethod.GET));
    }

    /**
     * Follows (subscribe true) or unfollows the app's messages.
     */
    public final void changeSubscription(final AppBean app, final boolean subscribe, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", app.getApp_id());
        // The server gets the flag as "1" or "0"; an OK reply passes the bean and the flag to
        // notifySubscriptionChanged.
        params.put("subscribe", subscribe ? "1" : "0");
        HttpExecutor.execute(new HttpTask(400009, "m=app&a=subscribe", params, notifying(callback, new Runnable() {
            @Override
            public void run() {
                notifySubscriptionChanged(app, subscribe);
            }
        }), new TypeToken<DataObject<Object>>() {
        }.getType(), HttpRequest.HttpMethod.GET));
    }
}
