/*
 * Runs the launch screen: onCreate only requests the write-storage permission, and startWelcome
 * runs the launch flow. That flow initializes utilities, marks the application running, then
 * either shows a cached welcome image with a fade-in or goes straight to checkCrashes.
 * checkCrashes stops at a recovery dialog when five or more recent crash files are counted;
 * otherwise initEnvironment creates the storage folders. It then posts an init task to the worker
 * handler and a delayed start to the main handler. A storage failure posts an error runnable whose
 * bundle feeds onCreateDialog.
 */
package com.prirarix.whistle.ui;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.db.PreferenceStore;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.utils.StatUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.baselib.widget.ConfirmDialog;
import com.prirarix.baselib.permission.PermissionActivity;
import com.prirarix.whistleui.PermissionUtils;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.Date;

public class WelcomeActivity extends PermissionActivity {

    ImageView welcomeImage;
    /**
     * Set in startWelcome and used in onDestroy to log how long the activity lived; it stays 0 if
     * startWelcome never ran.
     */
    long startTime = 0;
    boolean showGuide = false;
    /**
     * Set by markPermissionGranted; onResume consumes it by clearing it and requesting the
     * permission again.
     */
    boolean permissionGranted = false;
    WhistleApplication app;
    View contentView;
    DiskCache diskCache;
    /**
     * True only when bgUrl is non-empty and the disk cache holds an existing file for it; it
     * decides between the image layout and checkCrashes.
     */
    boolean imageCached;
    String bgUrl;
    String txtUrl;
    String logoUrl;
    ImageView textView;
    ImageView iconView;

    static boolean isEaseUsed() {
        // Reads a stored flag, which is false when it was never written.
        return PreferenceStore.getBoolean("is_ease_used", false);
    }

    // 提示用户存储权限被拒绝，可前往设置
    static void showStoragePermissionDialog(WelcomeActivity activity) {
        String title = activity.getString(R.string.tips);
        // The message embeds the display name of the write-storage permission; the cancel and
        // go-to-settings buttons each get their own listener.
        String message = activity.getString(R.string.permission_storage_msg,
                PermissionUtils.getPermissionName(activity, "android.permission.WRITE_EXTERNAL_STORAGE"));
        String cancel = activity.getString(R.string.cancel);
        String goToSet = activity.getString(R.string.go_to_set);
        new ConfirmDialog(activity, title, message, cancel, goToSet,
                new PermissionDialogCancelListener(activity), new PermissionDialogSettingListener(activity))
                .show();
    }

    static boolean markPermissionGranted(WelcomeActivity activity) {
        activity.permissionGranted = true;
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (WhistleApplication) this.getApplicationContext();

        // No layout is set here; startWelcome sets one only on the cached-image path.
        requestStoragePermission();
    }

    /**
     * 检查近期崩溃次数
     */
    final void checkCrashes() {
        // Starts as "stop here" and is cleared on every branch except the one that shows the crash
        // dialog.
        boolean bCheckFalse = true;
        if (app.getCurrentUser() != null) {
            File file = new File(WhistleUtils.getWhistleDir() + File.separator + "crash");
            if (file.exists()) {
                // The cutoff is 1,800,000 ms (30 minutes) before now; it is handed to
                // CrashFileFilter, which decides which files in the crash folder are counted.
                Date date = new Date(System.currentTimeMillis() - 1800000);
                int crashCount = file.listFiles(new CrashFileFilter(this, date)).length;

                // Five or more counted files show the recovery dialog and skip initEnvironment.
                // With no current user or no crash folder, the flow goes straight to
                // initEnvironment.
                if (crashCount >= 5) {
                    // 故障恢复
                    // 显示对话框，提示用户应用程序异常
                    WhistleUtils.showCenterDialog(this, "提示",
                            getString(R.string.hint_always_crash),
                            getString(R.string.ignore),
                            getString(R.string.full_blood_resurrection),
                            false,
                            new IgnoreClickListener(this),
                            new ResurrectClickListener(this));
                } else {
                    bCheckFalse = false;
                }
            } else {
                bCheckFalse = false;
            }
        } else {
            bCheckFalse = false;
        }

        if (bCheckFalse) {// 如果存在异常，不继续往下执行
            return;
        }
        initEnvironment();
    }

    final void initEnvironment() {
        // In this method errorCode is only ever set to 1 (storage unavailable), while
        // onCreateDialog also handles code 2.
        int errorCode = 0;
        boolean result = true;
        LogUtils.d("WelcomeActivity", "initEnviroment enter");

        LogUtils.d("WelcomeActivity", "checkSDCard enter");
        if (!WhistleUtils.isStorageAvailable()) {
            errorCode = 1;
            result = false;
        } else {
            // Creates the app folder, the temp folder and a .nomedia entry inside the app folder,
            // each only when it is missing.
            String whistlePath = WhistleUtils.getWhistleDir() + "/";
            File dir = new File(whistlePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File tempDir = new File(WhistleUtils.getTempDir());
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            dir = new File(whistlePath + ".nomedia");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            LogUtils.d("WelcomeActivity", "checkSDCard leave");
        }
        if (!result) {
            Bundle bundle = new Bundle();
            bundle.putInt("errorCode", errorCode);
            // The error is posted to the main looper with errorCode in a Bundle; onCreateDialog
            // reads that key to pick the message.
            new Handler(Looper.getMainLooper()).post(new ErrorPostRunnable(this, bundle));
            LogUtils.d("WelcomeActivity", "initEnviroment leavel, checkSDCard return false, so result is false");
            return;
        }
        LogUtils.d("WelcomeActivity", "initEnviroment leavel, result is true");
        if (result) {

            // Init work runs on the application's worker handler, and the next step is scheduled
            // 1000 ms later on the main handler.
            app.workerHandler.post(new InitRunnable(this));
            app.mainHandler.postDelayed(new DelayedStartRunnable(this), 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // 重新申请存储权限
        if (permissionGranted) {
            // The flag is cleared before the new request, so each grant leads to only one
            // re-request from onResume.
            permissionGranted = false;
            requestStoragePermission();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        // getInt gives 0 when the key is absent, which shows the not-available message; only code
        // 2 switches to the busy message.
        int code = bundle.getInt("errorCode");
        String title = getString(R.string.error);
        String message = getString(R.string.sdcard_not_available);
        if (code == 2) {
            message = getString(R.string.sdcard_mkdir_busy);
        }
        // The dialog is not cancelable, so the user must press OK; DialogOkListener receives the
        // code.
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(R.string.ok, new DialogOkListener(WelcomeActivity.this, code)).create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d("WelcomeActivity",
                "onDestroy enter     total time : " + (System.currentTimeMillis() - startTime) + "ms");

    }

    private void requestStoragePermission() {
        // Only write-external-storage is requested, and the result goes to PermissionCallback.
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        requestPermission(permissions, new PermissionCallback(this));
    }

    // 获得存储权限后开始欢迎页流程
    static void startWelcome(WelcomeActivity activity) {
        WhistleUtils.initialize();
        try {
            // A failure while clearing push notifications is printed and does not stop the flow.
            MiPushClient.clearNotification(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.showGuide = WhistleUtils.needShowGuide();
        // Start time is taken here, so the time logged in onDestroy counts from this point.
        activity.startTime = System.currentTimeMillis();
        MobclickAgent.updateOnlineConfig(activity);
        LogUtils.d("WelcomeActivity", "WelcomeActivity onCreate enter");
        StatUtils.onEvent(activity, "014");
        activity.app.started = true;
        activity.app.status = WhistleApplication.ApplicationStatus.RUNNING;
        // 从后台被带到前台时直接结束
        if ((activity.getIntent().getFlags() & 0x400000) != 0) {
            activity.finish();
        } else {
            // Welcome image URLs come from the welcome_image_path preferences, and each defaults
            // to empty.
            SharedPreferences sharedPreferences = activity.getSharedPreferences("welcome_image_path", 0);
            activity.bgUrl = sharedPreferences.getString("school_url_bg", "");
            activity.logoUrl = sharedPreferences.getString("school_url_logo", "");
            activity.txtUrl = sharedPreferences.getString("school_url_txt", "");
            ImageLoader imageLoader = ImageLoader.getInstance();
            boolean cached;
            if (TextUtils.isEmpty(activity.bgUrl)) {
                cached = false;
            } else {
                activity.diskCache = imageLoader.getDiskCache();
                // Counts as cached only when the disk cache returns a file for the URL and that
                // file exists; an empty bgUrl never reaches the cache.
                cached = activity.diskCache.get(activity.bgUrl) != null && activity.diskCache.get(activity.bgUrl).exists();
            }
            activity.imageCached = cached;
            if (activity.imageCached) {
                try {
                    activity.setContentView(R.layout.welcome_layout);
                } catch (Throwable e) {
                    LogUtils.d("mq", "WelcomeActivity setContentView occurred error");
                    e.printStackTrace();
                }
                activity.contentView = activity.findViewById(R.id.rl_act_welcome_content);
                activity.welcomeImage = (ImageView) activity.findViewById(R.id.welcome_image);
                activity.iconView = (ImageView) activity.findViewById(R.id.iv_welcome_icon);
                activity.textView = (ImageView) activity.findViewById(R.id.iv_welcome_txt);
                DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                        .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true)
                        .build();
                long loadStartTime = System.currentTimeMillis();
                // fadeInOptions copies the base options and adds a 500 ms fade; it goes to the
                // loading listener and is not used for the background load itself.
                DisplayImageOptions fadeInOptions = new DisplayImageOptions.Builder().cloneFrom(options)
                        .displayer(new FadeInBitmapDisplayer(500)).build();
                ImageLoader.getInstance()
                        .displayImage(activity.bgUrl, activity.welcomeImage, options,
                                new WelcomeImageLoadingListener(activity, loadStartTime, fadeInOptions));
                activity.contentView.setVisibility(View.VISIBLE);
                // The content fades from alpha 0 to 1 over 500 ms while the image loads, and
                // WelcomeDelayRunnable is posted 2000 ms later on the main handler.
                ObjectAnimator animator = ObjectAnimator.ofFloat(activity.contentView, "alpha", new float[]{0.0F, 1.0F});
                animator.setDuration(500L);
                animator.start();
                activity.app.mainHandler.postDelayed(new WelcomeDelayRunnable(activity), 2000L);
            } else {
                // Without a cached image no welcome layout is set, and the crash check starts at
                // once.
                activity.checkCrashes();
            }
        }
    }
}
