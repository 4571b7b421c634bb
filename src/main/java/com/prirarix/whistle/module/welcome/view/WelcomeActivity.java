/*
 * Runs the launch screen: it asks for storage permission first, and only when that is granted does
 * it set up app state, optionally fade in a cached school background, check recent crash files and
 * prepare storage folders before routing on. Control passes from the permission callback to
 * checkCrashes and then to initEnvironment; checkCrashes may stop on a dialog whose buttons call
 * initEnvironment instead. initEnvironment queues a cloud config refresh on the app's work handler
 * and, after 1.5 s, picks the next screen: the guide, the main page, the login page or a school
 * picker, fetching config first when the app asks for it. Each route starts the next screen on the
 * shared main-thread handler and finishes this one a second later.
 */
package com.prirarix.whistle.module.welcome.view;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.permission.PermissionActivity;
import com.prirarix.baselib.permission.PermissionHelper;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.util.LogStorageUtil;
import com.prirarix.baselib.widget.ConfirmDialog;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.preference.AppPreferences;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.entity.GetSchoolCloudConfigResultBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.AppSettingsUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.login.view.LoginActivity;
import com.prirarix.whistle.module.mainpage.view.MainActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;
import java.util.List;

/**
 * Startup begins in the permission callback built in requestStoragePermission; onCreate only looks
 * up the application and asks for the permission.
 */
public class WelcomeActivity extends PermissionActivity {

    /**
     * Cast from getApplicationContext in onCreate; current user, cloud config and the started flag
     * are read and written through it.
     */
    WhistleApplication app;
    ImageView schoolIconView, schoolTextView;
    /**
     * Set when storage permission is granted; onDestroy logs the time elapsed since then, so if
     * permission was never granted it stays 0 and the log shows the raw clock value.
     */
    long startTime = 0;
    /**
     * Holds WhistleUtils.isGuideShown() from onGranted; when false, initEnvironment routes to
     * GuideActivity, and only when true does it look at the login state.
     */
    private boolean firstLaunch = false;
    /**
     * Set when a denial dialog opens the app settings page; onResume clears it and asks for the
     * permission again.
     */
    boolean resumeFromSettings = false; // 从 setting 界面返回

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (WhistleApplication) getApplicationContext();
        // No content view is set here; one is set later in onGranted, and only when a cached
        // background image exists.
        requestStoragePermission();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handler.removeCallbacksAndMessages(null); //如果welcome activity不被销毁的话，延迟后会跳转，所以需要清空消息.
    }

    /**
     * Counts crash files from the last 30 minutes for a logged-in user; at five or more it shows a
     * confirm dialog offering to ignore them or wipe the root folder, and both buttons go on to
     * initEnvironment. In every other case it calls initEnvironment directly.
     */
    final void checkCrashes() {
        boolean hasCrashed = false;
        //只有登录状态才会去检查是否奔溃
        if (app.getCurrentUser() != UserBean.getDefaultUser()) {
            File crashDir = new File(WhistleUtils.getRootPath() + File.separator + "crash");
            if (crashDir.exists()) {
                // 30 * 60 * 1000 = 1,800,000 ms; only files stamped after this moment count.
                final Date effectiveDate = new Date(System.currentTimeMillis() - 30 * 60 * 1000); //取30分钟前的时间
                File[] files = crashDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        String name = file.getName();
                        //crash-1446447503545.cr
                        name = name.replace("crash-", "");
                        // After both replacements only the millisecond stamp should remain, so any
                        // other name fails parseLong below and is not counted.
                        name = name.replace(".cr", "");
                        Long dateTime;
                        try {
                            dateTime = Long.parseLong(name);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            return false;
                        }

                        // Example: a file stamped 10 minutes ago is after the cutoff and counts;
                        // one from an hour ago does not.
                        return new Date(dateTime).after(effectiveDate);
                    }
                });

                //when crash file's count equals or greater than 5, we offer the user to full blood resurrection.
                if (files.length >= 5) {
                    // The dialog now owns the next step, so the direct call below is skipped and
                    // initEnvironment runs only from a button.
                    hasCrashed = true;
                    WhistleUtils.showConfirmDialog(this, "提示", getString(R.string.hint_always_crash),
                            getString(R.string.ignore), getString(R.string.full_blood_resurrection),
                            false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Keeps the crash files and continues startup.
                                    initEnvironment();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Deletes the whole root folder, crash files included;
                                    // initEnvironment then recreates the folders through
                                    // checkFilePath.
                                    WhistleUtils.deleteDir(WhistleUtils.getRootPath());
                                    initEnvironment();
                                }
                            }, 0
                    );
                }
            }
            if (hasCrashed) return;
        }
        // Reached when logged out, when the crash folder is absent, or when fewer than five recent
        // files were found.
        initEnvironment();
    }

    /**
     * 初始化环境操作。
     */
    final void initEnvironment() {
        // Becomes false only when the storage check fails, and then nothing after it runs: no
        // config refresh and no routing.
        boolean result = true;
        LogUtils.d(WelcomeActivity.class.getSimpleName(),
                "initEnviroment enter");
        // checkSDCard also creates the root, image and .nomedia folders as a side effect.
        if (!checkSDCard()) {
            Bundle args = new Bundle();
            // Error code 1 picks the not-available message in onCreateDialog; only code 2 shows
            // the busy message and exits the process.
            args.putInt("errorCode", 1);
            final Bundle finalArgs = args;
            // Queued on the main looper, so the dialog is shown after the current call returns
            // rather than inside it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // showDialog(id, args) is the deprecated managed-dialog API; it passes args to
                    // onCreateDialog below the first time this id is shown.
                    showDialog(1, finalArgs);
                }
            });
            LogUtils.d(WelcomeActivity.class.getSimpleName(),
                    "initEnviroment leavel, checkSDCard return false, so result is false");

            result = false;
        } else {
            LogUtils.d(WelcomeActivity.class.getSimpleName(),
                    "initEnviroment leavel, result is true");
        }

        if (result) {
            // 启动更新云配置的线程
            app.getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(WelcomeActivity.class.getSimpleName(), "update cloud config thread update!");

                    CloudConfig cloudConfig = app.cloudConfig;
                    // Refreshes only when a config is already loaded, has a domain and is marked
                    // ready; with no config yet, this is skipped and the logged-out branch below
                    // fetches one.
                    if (cloudConfig != null && !TextUtils.isEmpty(cloudConfig.getDomain()) && app.isCloudConfigReady()) {
                        // 云配置的domain不为空，才去更新云配置
                        LogUtils.d(WelcomeActivity.class.getSimpleName(),
                                "update cloud config, domain is not null, so to invoke apiclient to get the config from server. domain : " + cloudConfig.getDomain());
                        WhistleHttpApi.getInstance().getSchoolInfo(cloudConfig.getDomain(), new ResponseCallback() {
                            @Override
                            public void onResult(HttpTask httpTask) {
                                final DataObject dataObject = (DataObject) httpTask.result;
                                if (dataObject.isOk()) {
                                    LogUtils.d(WelcomeActivity.class.getSimpleName(), "update cloud config result succeed");
                                    GetSchoolCloudConfigResultBean resultBean = (GetSchoolCloudConfigResultBean) dataObject.getData();
                                    // Only the first item of the returned list is kept as the
                                    // config.
                                    app.setCloudConfig(resultBean.getItems().get(0));
                                    app.setCloudConfigReady(true);
                                    // 发广播告诉各个activity更新配置
                                    BroadcastHelper.sendBroadcast("com.prirarix.whistle.updata_application_config");
                                }
                            }
                        });
                    }
                }
            });

            // Routing waits 1.5 s on the shared handler; a back press in that time clears the
            // handler so no screen opens.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Intent intent = new Intent();
                    // Copies every extra from the launching intent so the next screen receives
                    // them.
                    intent.putExtras(getIntent());

                    //如果页面是从scheme跳转过来，需要将scheme相关的intent数据传给目标页面
                    //才能真正实现scheme跳转
                    if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                        intent.setData(getIntent().getData());
                        intent.setAction(Intent.ACTION_VIEW);
                    }
                    // 第一次启动显示引导界面，否则跳转登录界面。
                    if (!firstLaunch) {
                        intent.setClass(WelcomeActivity.this, GuideActivity.class);
                        // Each route follows the same pattern: start the next screen with a fade,
                        // then finish this one 1000 ms later on the same handler.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(intent);
                                overridePendingTransition(R.anim.act_alpha_in, R.anim.act_alpha_out);
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1000);
                            }
                        }, 0);
                    } else {
                        //判断环信的通道是否断开
                        if (app.getCurrentUser() != UserBean.getDefaultUser()
                                && !AppPreferences.getBoolean("is_ease_used", false)) {
                            // Triggered when the stored is_ease_used flag is false, which is also
                            // its default when the key is missing.
                            app.setCurrentUser((UserBean) null);
                        }
                        //没有密钥，清掉用户信息，重新登录
                        if (app.getCurrentUser() != UserBean.getDefaultUser()
                                && TextUtils.isEmpty(app.getCurrentUser().getSkey())) {
                            // Runs after the check above, so it sees the user as possibly already
                            // cleared; a logged-in user whose skey is empty is cleared too.
                            app.setCurrentUser((UserBean) null);
                        }

                        // Only a user who survives both checks above reaches MainActivity.
                        if (app.getCurrentUser() != UserBean.getDefaultUser()) { // 登录过，跳转主页
                            intent.setClass(WelcomeActivity.this, MainActivity.class);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.act_alpha_in, R.anim.act_alpha_out);
                                    handler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 1000);
                                }
                            }, 0);
                        } else {
                            // needFetchCloudConfig decides whether the login screen must wait for
                            // a network fetch of the school config.
                            if (app.needFetchCloudConfig()) {// 获取云端配置文件
                                // Fetches config for the default domain from WhistleUtils, and
                                // LoginActivity opens only if that fetch succeeds.
                                final String content = WhistleUtils.getDefaultDomain(app);
                                intent.setClass(WelcomeActivity.this, LoginActivity.class);
                                WhistleHttpApi.getInstance().getSchoolInfo(content, new ResponseCallback() {
                                    @Override
                                    public void onResult(HttpTask httpTask) {
                                        // The user may have left with back while the fetch ran.
                                        if (isFinishing()) {
                                            return;
                                        }
                                        final DataObject dataObject = (DataObject) httpTask.result;
                                        if (dataObject.isOk()) {
                                            GetSchoolCloudConfigResultBean resultBean = (GetSchoolCloudConfigResultBean) dataObject.getData();
                                            // Stores the first returned item and marks it ready
                                            // before LoginActivity is started.
                                            app.setCloudConfig(resultBean.getItems().get(0));
                                            app.setCloudConfigReady(true);

                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.act_alpha_in, R.anim.act_alpha_out);
                                                    handler.postDelayed(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            finish();
                                                        }
                                                    }, 1000);
                                                }
                                            }, 0);
                                        } else {
                                            LogUtils.d(WelcomeActivity.class.getSimpleName(),
                                                    "fetch cloud config failed, the reason is " + dataObject.getMsg());

                                            // On failure no screen is opened; the tip dialog's
                                            // only button finishes this screen.
                                            WhistleUtils.showTipDialog(WelcomeActivity.this, R.string.tips, R.string.fetch_cloud_config_failed,
                                                    R.string.ok_ok, false, new ThrottleClickListener() {
                                                        @Override
                                                        public void onContinuousClick(View v) {
                                                            finish();
                                                        }
                                                    });
                                        }
                                    }
                                });
                            } else {
                                // Without a fetch, a ready config leads to login and anything else
                                // leads to the school picker.
                                if (app.isCloudConfigReady()) {
                                    intent.setClass(WelcomeActivity.this, LoginActivity.class);
                                } else {
                                    try {
                                        // Loaded by class name through reflection, so this code
                                        // has no compile-time reference to that class.
                                        Class<?> selectSchoolActivityClass = Class.forName("com.fenvolix.school.activity.SelectSchoolActivity");
                                        intent.setClass(WelcomeActivity.this, selectSchoolActivityClass);
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.act_alpha_in, R.anim.act_alpha_out);
                                        handler.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 1000);
                                    }
                                }, 0);
                            }
                        }
                    }
                }
            }, 1500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
        //因为权限申请引导页面Setting回跳。
        if (resumeFromSettings) {
            // Cleared before asking again so a later resume does not repeat the request.
            resumeFromSettings = false;
            requestStoragePermission();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        int errorCode = args.getInt("errorCode");
        // Error code 2 selects the busy message and also exits the process after finishing; any
        // other code shows the not-available message and only finishes.
        return new AlertDialog.Builder(WelcomeActivity.this)
                .setTitle(WelcomeActivity.this.getString(R.string.error))
                .setMessage(errorCode == 2 ? getString(R.string.sdcard_mkdir_busy) : getString(R.string.sdcard_not_available)).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                        if (errorCode == 2) {
                            // Exit status 1 ends the whole process, not just this screen.
                            System.exit(1);
                        }
                    }
                }).create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs the time since the storage permission was granted, taken from startTime.
        LogUtils.d(WelcomeActivity.class.getSimpleName(),
                "onDestroy enter"
                        + "     total time : "
                        + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Main-looper handler shared by every delayed navigation step and by the fade-in;
     * onBackPressed clears all of its messages.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private ImageView welcomeImage;
    private String bgImageUrl;
    /**
     * True only when a background URL is saved and its file is present in the image loader's disk
     * cache; it decides whether the welcome layout is shown at all.
     */
    private boolean bgCached;
    String logoImageUrl;
    String txtImageUrl;
    /**
     * Assigned only inside the bgCached check, and only when the background URL is non-empty; the
     * load listener reuses it for the logo and text images.
     */
    DiskCache diskCache;
    View contentView;

    /**
     * Returns false when storage is unavailable; otherwise it creates folders and returns the
     * result of checkFilePath.
     */
    private boolean checkSDCard() {
        LogUtils.d(WelcomeActivity.class.getSimpleName(), "checkSDCard enter");
        if (!LogStorageUtil.isStorageAvailable()) {
            return false;
        }
        return checkFilePath();
    }

    /**
     * Creates whichever of the root, image and .nomedia directories are missing, then returns
     * true.
     */
    private boolean checkFilePath() {
        String logPath = WhistleUtils.getRootPath() + "/";
        File dir = new File(logPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File imgDir = new File(WhistleUtils.getImagePath());
        if (!imgDir.exists()) {
            imgDir.mkdirs();
        }

        File noMediaDir = new File(logPath + ".nomedia");
        if (!noMediaDir.exists()) {
            noMediaDir.mkdirs();
        }

        LogUtils.d(WelcomeActivity.class.getSimpleName(), "checkSDCard leave");
        return true;
    }


    @SuppressWarnings("deprecation")
    private void requestStoragePermission() {
        // Asks for WRITE_EXTERNAL_STORAGE. When it is granted, startup runs; on denial or
        // never-ask, the user can cancel, which finishes this screen, or open app settings.
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Storage state is refreshed here, before checkSDCard later asks LogStorageUtil
                // whether storage is available.
                app.onStoragePermissionGranted();
                LogStorageUtil.refreshStorageState();
                firstLaunch = WhistleUtils.isGuideShown();
                startTime = System.currentTimeMillis();
                OnlineConfigAgent.getInstance().updateOnlineConfig(WelcomeActivity.this);
                LogUtils.d(WelcomeActivity.class.getSimpleName(), "WelcomeActivity onCreate enter");
                AnalyticsUtils.onEvent(WelcomeActivity.this, "014");
                // Finishes at once when the launch intent was brought to the front, or when the
                // app is already started and its current activity is alive; a view-scheme intent
                // is first handed to handleSchemeIntent.
                if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
                        || (app.isStarted() && app.currentActivity != null && !app.currentActivity.isDestroyed())) {
                    // 以下内容只在第二次启动且处于启动状态时执行
                    String isDestroyed = app.currentActivity == null ? "" : String.valueOf(app.currentActivity.isDestroyed());
                    LogUtils.d(WelcomeActivity.class.getSimpleName(), "welcome activity will be finish ! current activity : " + app.currentActivity + " -- " + isDestroyed);
                    if (android.content.Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                        AppSettingsUtils.handleSchemeIntent(getIntent());
                    }
                    finish();
                    return;
                }
                // Marked started only after the early exit above, so a later launch of this screen
                // while the app runs takes that exit.
                app.setStarted(true);
                app.status = WhistleApplication.ApplicationStatus.RUNNING;

                // 欢迎界面多学校展示
                SharedPreferences spref = getSharedPreferences("welcome_image_path", MODE_PRIVATE);
                // Each saved school image URL defaults to an empty string, and an empty background
                // URL leaves bgCached false.
                bgImageUrl = spref.getString("school_url_bg", "");
                logoImageUrl = spref.getString("school_url_logo", "");
                txtImageUrl = spref.getString("school_url_txt", "");
                ImageLoader imageLoader = ImageLoader.getInstance();
                // Short-circuit evaluation: diskCache is assigned only when the URL is non-empty,
                // and the cache is queried twice, once for null and once for whether the file
                // exists.
                bgCached = !TextUtils.isEmpty(bgImageUrl) && (diskCache = imageLoader.getDiskCache()).get(bgImageUrl) != null && diskCache.get(bgImageUrl).exists();
                if (bgCached) {
                    try {
                        setContentView(R.layout.welcome_layout);
                    } catch (Throwable t) {
                        LogUtils.d("mq", "WelcomeActivity setContentView occurred error");
                        t.printStackTrace();
                    }
                    contentView = findViewById(R.id.rl_act_welcome_content);
                    welcomeImage = (ImageView) findViewById(R.id.welcome_image);
                    schoolIconView = (ImageView) findViewById(R.id.iv_welcome_icon);
                    schoolTextView = (ImageView) findViewById(R.id.iv_welcome_txt);
                    // 欢迎界面多学校展示
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .cacheOnDisk(true)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                            .cacheInMemory(true)
                            .build();
                    // Start time of the background load, used only for the decode-time log.
                    final long l = System.currentTimeMillis();
                    imageLoader.displayImage(bgImageUrl, welcomeImage, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            LogUtils.d("mq", "decode time : " + (System.currentTimeMillis() - l));
                            // Same options as the background, plus a 500 ms fade-in for the logo
                            // and text.
                            DisplayImageOptions options1 = new DisplayImageOptions.Builder()
                                    .cloneFrom(options)
                                    .displayer(new FadeInBitmapDisplayer(500))
                                    .build();
                            // The logo and text load only after the background completes, and only
                            // when their files are already in the disk cache.
                            if (!TextUtils.isEmpty(logoImageUrl)
                                    && diskCache.get(logoImageUrl) != null
                                    && diskCache.get(logoImageUrl).exists()) {
                                ImageLoader.getInstance().displayImage(logoImageUrl, schoolIconView, options1);
                            }
                            if (!TextUtils.isEmpty(txtImageUrl)
                                    && diskCache.get(txtImageUrl) != null
                                    && diskCache.get(txtImageUrl).exists()) {
                                ImageLoader.getInstance().displayImage(txtImageUrl, schoolTextView, options1);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                    // After 1.5 s the content fades in over 500 ms and only then does the crash
                    // check start, so with a cached background routing happens about 1.5 s + 1.5 s
                    // = 3 s after the grant.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            contentView.setVisibility(View.VISIBLE);
                            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(contentView,
                                    "alpha", 0.0f, 1.0f);
                            alphaAnim.setDuration(500);
                            alphaAnim.start();
                            checkCrashes();
                        }
                    }, 1500);
                } else {
                    // Without a cached background nothing is shown, and the crash check starts at
                    // once.
                    checkCrashes();
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onDenied(Context context, List<String> deniedPermissions) {
                String title = getString(R.string.tips);
                // Builds the message from the labels of the denied permission groups.
                String message = getString(R.string.permission_storage_msg, PermissionHelper.joinGroupLabels(WelcomeActivity.this, deniedPermissions));
                String p = getString(R.string.cancel);
                String n = getString(R.string.go_to_set);
                new ConfirmDialog(WelcomeActivity.this, title, message, p, n, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A package: URI with this app's name opens this app's details page in
                        // system settings.
                        Uri uri = Uri.parse("package:" + getPackageName().toString());
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                uri);
                        startActivity(intent);
                        // Set after startActivity, so the flag is in place when this screen
                        // resumes from settings.
                        resumeFromSettings = true;
                    }
                }).show();

            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean onNeverAsk(List<String> permissions) {
                // Same dialog as in onDenied, built from the permissions passed to this callback.
                String message = getString(R.string.permission_storage_msg, PermissionHelper.joinGroupLabels(WelcomeActivity.this, permissions));
                String p = getString(R.string.cancel);
                String n = getString(R.string.go_to_set);

                new ConfirmDialog(WelcomeActivity.this, getString(R.string.tips), message, p, n, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //进入到设置界面
                        Uri uri = Uri.parse("package:" + getPackageName().toString());
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                uri);
                        startActivity(intent);
                        // Same as in onDenied: onResume will see this flag and ask for the
                        // permission again.
                        resumeFromSettings = true;
                    }
                }).show();
                return true;
            }
        });

    }
}
