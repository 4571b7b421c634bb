/*
 * Base screen that sets up window features, slide transitions and a local close broadcast in
 * onCreate, and drops the registration in onDestroy. It tracks whether it is resumed, records
 * itself as the application's current activity on each resume, reports pause and resume to Umeng
 * analytics, and forwards every activity result to one optional listener set through
 * startActivityForResult. Subclasses change behaviour by overriding the boolean hooks and the
 * animation and window methods.
 */
package com.prirarix.whistle.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.baselib.listener.CloseMySelfReceiver;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.baselib.permission.PermissionActivity;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends PermissionActivity implements ActivityCallbacks {
    public WhistleApplication application;

    private CloseMySelfReceiver closeReceiver = new CloseMySelfReceiver(this);

    private PreferenceManager.OnActivityResultListener listener;

    private boolean isResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so the field is already filled in while that call runs.
        application = (WhistleApplication) getApplicationContext();

        super.onCreate(savedInstanceState);
        if (isFullScreenEnable()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // requestWindowFeature fails once content has been added, so subclasses must call
        // setContentView only after super.onCreate returns.
        beforeSetContentView();
        showEnterAnimation();
        // Any in-process local broadcast with the close_myself action then finishes this screen;
        // onDestroy checks the same hook, so an override must return the same value both times.
        if (shouldCloseByBroadcast()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
                    new IntentFilter("com.prirarix.whistle.close_myself"));
        }
    }

    public boolean isFullScreenEnable() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shouldCloseByBroadcast()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to follow finish() directly to replace the default exit
        // animation.
        showExitAnimation();
    }

    public void smoothSwitchScreen() {
        ViewGroup layout = (ViewGroup) findViewById(android.R.id.content);
        // Looks the system status bar height up by name; if the id isn't found getIdentifier
        // returns 0 and getDimensionPixelSize throws.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        layout.setPadding(0, getResources().getDimensionPixelSize(resourceId), 0, 0);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void showEnterAnimation() {
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public void showExitAnimation() {
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public boolean shouldCloseByBroadcast() {

        return true;
    }

    protected boolean checkStatusBarWhileLifecycleChanged() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        // Not cleared on pause here, so it points to the most recently resumed screen.
        application.currentActivity = this;
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        isResume = false;
    }

    public boolean isAlreadyResumed() {
        return isResume;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode,
            PreferenceManager.OnActivityResultListener listener) {

        // Only one listener is held: a non-null one replaces the earlier, a null one keeps it.
        if (listener != null) {
            this.listener = listener;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug("caca", "onActivityResult llllll");
        // The held listener gets every result, whatever the requestCode.
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        LogUtils.debug("MemoryAnalysis", "Activity " + this.getClass().getSimpleName() + " is recycled");
    }
}
