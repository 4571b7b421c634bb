/*
 * Application base class. On creation it publishes itself as a static singleton and registers an
 * activity lifecycle tracker. It then seeds ARouter's route-table cache before initializing
 * ARouter and registers an icon font. Only in the main process does it start a shared worker
 * thread and a main-thread handler. Identity getters such as aid, user id, school id, verify code
 * and identity return empty defaults for subclasses to override, and RequestInterceptor reads them
 * on every request. isAppAlive prefers the tracker's foreground flag and falls back to AppUtil.
 */
package com.prirarix.baselib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Providers$$app;
import com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;
import com.alibaba.android.arouter.utils.Consts;
import com.mikepenz.iconics.Iconics;
import com.prirarix.baselib.util.ActivityLifecycleTracker;
import com.prirarix.baselib.util.AppUtil;
import com.prirarix.baselib.widget.WhistleIconFont;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class BaseApplication extends MultiDexApplication {
    /**
     * Assigned in onCreate, so getInstance returns null until the Application has been created.
     */
    private static BaseApplication instance;
    protected String baseUrl;
    protected String language;
    protected boolean initialized = false;
    public ActivityLifecycleTracker activityTracker;
    public Activity currentActivity;
    protected Handler workerHandler;
    protected Handler mainHandler;

    /**
     * Starts as an empty string rather than null, so RequestInterceptor sends an empty
     * student_number value unless a subclass assigns one.
     */
    protected String studentNumber = "";

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The tracker is created and registered first so that isAppAlive can read its foreground
        // flag from then on.
        activityTracker = new ActivityLifecycleTracker();
        registerActivityLifecycleCallbacks(activityTracker);
        //路由
        registerRouteTables();
        // The cache entries are written just before this call, so ARouter.init already sees the
        // stored table names and version.
        ARouter.init(this);
        // Iconics must be initialized with a context before a font can be registered.
        Iconics.init(getApplicationContext());
        Iconics.registerFont(new WhistleIconFont());
        // Secondary processes get no handlers, so getWorkerHandler and getMainHandler return null
        // there.
        if (isMainProcess()) {
            // A single background thread per process; tasks posted to workerHandler run one after
            // another on its looper.
            HandlerThread thread = new HandlerThread("global_worker_thread");
            thread.start();
            workerHandler = new Handler(thread.getLooper());
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * ARouter takes the class names of the route tables from its cache when no build plugin has
     * registered them and the app version is the cached one.
     */
    private void registerRouteTables() {
        // Stores the four route-table class names together with the current version name and code,
        // so the cached set is tied to this version.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // commit() writes synchronously, so the values are in place before onCreate moves on
            // to ARouter.init.
            getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, MODE_PRIVATE).edit()
                    .putStringSet(Consts.AROUTER_SP_KEY_MAP, new HashSet<>(Arrays.asList(
                            ARouter$$Root$$app.class.getName(), ARouter$$Providers$$app.class.getName(),
                            ARouter$$Root$$arouterapi.class.getName(), ARouter$$Providers$$arouterapi.class.getName())))
                    .putString(Consts.LAST_VERSION_NAME, info.versionName)
                    .putInt(Consts.LAST_VERSION_CODE, info.versionCode)
                    .commit();
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, nothing is written to the cache.
            e.printStackTrace();
        }
    }

    public final Handler getWorkerHandler() {
        return workerHandler;
    }

    public final Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * On Android a process name containing ':' marks a private secondary process; the main process
     * name is the bare package name.
     */
    public final boolean isMainProcess() {
        String name = getProcessName(this);
        return !name.contains(":");
    }

    public final boolean isInitialized() {
        return initialized;
    }

    public final void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Finds the entry whose pid equals this process's pid; returns null when no running entry
     * matches.
     */
    public String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        //noinspection ConstantConditions
        for (ActivityManager.RunningAppProcessInfo appProcess : list) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * 是否是定制版 (meta-data 中配置了 CONFIG_DOMAIN)
     */
    public final boolean isCustomized() {
        String name = getPackageName();

        // Any non-empty CONFIG_DOMAIN value makes this true; a missing or empty value, or a failed
        // lookup, leaves it false.
        boolean customized = false;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(name,
                    PackageManager.GET_META_DATA);
            // metaData is null when the package has no meta-data at all.
            String domain = appInfo.metaData == null ? null : appInfo.metaData.getString("CONFIG_DOMAIN");
            if (!TextUtils.isEmpty(domain)) {
                customized = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return customized;
    }

    /**
     * These hooks return empty strings or false here; subclasses override them, and
     * RequestInterceptor calls them for every request.
     */
    public String getAid() {
        return "";
    }

    // Not getUserId(): android-all's ContextWrapper has a hidden int getUserId().
    public String getCurrentUserId() {
        return "";
    }

    public String getSchoolId() {
        return "";
    }

    public String getVerifyCode() {
        return "";
    }

    public String getIdentity() {
        return "";
    }

    public boolean isIdentityExempt() {
        return false;
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public boolean isDebuggable() {
        return false;
    }

    public void onKeyChanged(String appName) {
    }

    public String getLanguage() {
        return language;
    }

    /**
     * The tracker is null only before onCreate; in that case AppUtil.isAppForeground decides.
     */
    public final boolean isAppAlive() {
        if (activityTracker != null) {
            return activityTracker.foreground;
        } else {
            return AppUtil.isAppForeground(this);
        }
    }

}
