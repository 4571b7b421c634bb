/*
 * Base activity for the app's MVP screens that sets up the locale, window, transition animations,
 * analytics and a close broadcast. attachBaseContext wraps the base context with the saved
 * language on debuggable builds and with Chinese otherwise. onCreate then injects ARouter fields,
 * applies the full-screen and navigation-bar settings, runs beforeSetContentView and the enter
 * animation, and registers the close receiver. Each setContentView overload applies the status-bar
 * style and clears the decor background. Subclasses change behaviour by overriding small hook
 * methods such as getAnimType, isFullScreenEnable and shouldCloseByBroadcast.
 */
package com.prirarix.baselib.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.R;
import com.prirarix.baselib.listener.ActivityResultStarter;
import com.prirarix.baselib.listener.CloseMySelfReceiver;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.util.LanguageManager;
import com.prirarix.baselib.util.LogUtil;
import com.prirarix.baselib.widget.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * initPresenter returns null here, so a subclass that needs a presenter overrides it.
 */
public class BaseActivity<V extends BaseView, T extends BasePresenter<V>> extends BaseMvpActivity<V, T>
        implements ActivityResultStarter {

    /**
     * Values returned by getAnimType to choose the enter and exit transitions. Any other value
     * leaves the default transition in place.
     */
    public static final int ANIM_BOTTOM_IN = 1;
    public static final int ANIM_RIGHT_IN = 2;
    public static final int ANIM_ALPHA_IN = 3;

    /**
     * Set at the start of onCreate. onResume and the delayed keyboard hiding in dispatchTouchEvent
     * use it.
     */
    public BaseApplication baseApp;
    public Context context;

    /**
     * Created together with the activity. It is registered in onCreate and unregistered in
     * onDestroy under the same shouldCloseByBroadcast check.
     */
    private CloseMySelfReceiver closeReceiver = new CloseMySelfReceiver(this);
    /**
     * Holds one result listener. A null argument keeps the previous one, so a listener stays set
     * across later requests.
     */
    private PreferenceManager.OnActivityResultListener listener = null;
    private boolean isResume = false;
    private boolean isHideIMEWithoutEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        baseApp = (BaseApplication) this.getApplicationContext();
        context = this;
        // Injection happens before super.onCreate, so routed fields are already set when it runs.
        ARouter.getInstance().inject(this);
        super.onCreate(savedInstanceState);
        if (isFullScreenEnable()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            this.getWindow().setNavigationBarColor(Color.BLACK);
        }

        // requestWindowFeature must come before any content is added, so subclasses should call
        // setContentView only after super.onCreate.
        beforeSetContentView();
        // The enter transition set here pairs with the exit transition set in finish.
        showEnterAnimation();

        // When this returns true, the activity closes on the "com.prirarix.whistle.close_myself"
        // broadcast. The result has to stay the same until onDestroy, where it decides whether to
        // unregister.
        if (shouldCloseByBroadcast()) {
            BroadcastHelper.registerReceiver(closeReceiver, "com.prirarix.whistle.close_myself");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before resources are used, so strings and layouts load in the
        // chosen language.
        attachContext(newBase);
    }

    public void attachContext(Context newBase) {
        // Debuggable builds follow the saved language setting; other builds always use Chinese.
        if (BaseApplication.getInstance().isDebuggable())
            super.attachBaseContext(LanguageManager.createLocalizedContext(newBase));
        else
            super.attachBaseContext(LanguageManager.createChineseContext(newBase));
    }

    protected void attachLastLocaleContext(Context newBase) {
        // Same as attachContext, but on debuggable builds it reads the setting through
        // SettingsPrefs and skips the application update done by applyLocale.
        if (BaseApplication.getInstance().isDebuggable())
            super.attachBaseContext(LanguageManager.createLastLocalizedContext(newBase));
        else
            super.attachBaseContext(LanguageManager.createChineseContext(newBase));
    }

    @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
    public <I extends View> I $(int id) {
        // Unchecked cast to whatever type the caller assigns the result to; a mismatched type
        // fails with ClassCastException at the call site.
        return (I) super.findViewById(id);
    }

    protected boolean isFullScreenEnable() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shouldCloseByBroadcast())
            BroadcastHelper.unregisterReceiver(closeReceiver);
    }

    @Override
    public void finish() {
        super.finish();
        // Calling overridePendingTransition right after finish sets the exit animation for this
        // close.
        showExitAnimation();
    }

    protected void smoothSwitchScreen() {

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setStatusBar();
        Window window = getWindow();
        // Clears the window background after the layout is set, so the content must draw its own
        // background.
        window.getDecorView().setBackgroundDrawable(null);
    }

    @Override
    public void setContentView(final View view) {
        super.setContentView(view);
        setStatusBar();
        Window window = getWindow();
        window.getDecorView().setBackgroundDrawable(null);
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setStatusBar();
        Window window = getWindow();
        window.getDecorView().setBackgroundDrawable(null);
    }

    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 only light mode is set. Older versions get a solid status-bar colour
            // with the extra value 178.
            StatusBarUtil.setLightMode(this, true);
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.app_statusbar_bg_color),
                    178);
        }
    }

    protected void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected void showEnterAnimation() {
        // getAnimType is called in each branch; by default it returns ANIM_RIGHT_IN.
        if (getAnimType() == ANIM_RIGHT_IN) {
            this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else if (getAnimType() == ANIM_BOTTOM_IN) {
            this.overridePendingTransition(R.anim.act_bottom_in, 0);
        } else if (getAnimType() == ANIM_ALPHA_IN) {
            this.overridePendingTransition(R.anim.act_alpha_in, 0);
        }
    }

    protected void showExitAnimation() {
        if (getAnimType() == ANIM_RIGHT_IN) {
            this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else if (getAnimType() == ANIM_BOTTOM_IN) {
            this.overridePendingTransition(0, R.anim.act_bottom_out);
        } else if (getAnimType() == ANIM_ALPHA_IN) {
            this.overridePendingTransition(0, R.anim.act_alpha_out);
        }
    }

    protected int getAnimType() {
        return ANIM_RIGHT_IN;
    }

    protected boolean shouldCloseByBroadcast() {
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
    protected void onPause() {
        super.onPause();
        isResume = false;
        // isResume is cleared in both onPause and onStop and set only in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // Records this as the application's current activity on every resume; it is not cleared on
        // pause here.
        baseApp.currentActivity = this;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResume = false;
    }

    /**
     * True only between onResume and the next onPause or onStop.
     */
    public boolean isAlreadyResumed() {
        return isResume;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, PreferenceManager.OnActivityResultListener listener) {
        if (null != listener) {
            this.listener = listener;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is logged, then forwarded to the stored listener before the superclass
        // handles it.
        LogUtil.logDebug("caca","onActivityResult llllll");
        if (null != listener) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Logs through LogUtil when the garbage collector finalizes the object.
        LogUtil.logDebug("MemoryAnalysis",
                "Activity " + getClass().getSimpleName() + " is recycled");
    }

    @Override
    public T initPresenter() {
        return null;
    }

    /**
     * When true, a touch outside the focused EditText hides the soft keyboard.
     */
    public void setHideIMEWithoutEt(boolean hideIMEWithoutEt) {
        isHideIMEWithoutEt = hideIMEWithoutEt;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isHideIMEWithoutEt) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Acts only on ACTION_DOWN, and only when the focused view is an EditText and the
                // touch falls outside it.
                if (isShouldHideInput(getCurrentFocus(), ev)) {

                    // Runs 100 ms later on the main handler. The touch is still dispatched
                    // normally below, so the touched view receives it first.
                    baseApp.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View v = findViewById(android.R.id.content);
                            // Making the content root focusable and requesting focus moves focus
                            // off the EditText before the keyboard is hidden.
                            v.setFocusable(true);
                            v.setFocusableInTouchMode(true);
                            v.requestFocus();
                            Context context = BaseActivity.this;
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (context != null && context instanceof Activity) {
                                View view = ((Activity) context).getCurrentFocus();
                                if (view != null) {
                                    if (imm.isActive()) {
                                        // Uses the window token of the view that holds focus after
                                        // the request.
                                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                    }
                                }
                            }
                        }
                    }, 100);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // The event reaches the activity's dispatchTouchEvent in window coordinates, so both
            // sides of the comparison share the same origin.
            v.getLocationInWindow(leftTop);
            int left = leftTop[0],
                    top = leftTop[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside. For an
            // EditText at left 0 with width 100, x 50 is inside, while x 0 and x 100 both hide the
            // keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
