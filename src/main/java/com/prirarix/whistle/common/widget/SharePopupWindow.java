/*
 * Shows share targets over a blurred backdrop and animates them in and out through posts to one
 * Handler. initContent hides each item, then posts a staggered slide-up for it. closeAnimated
 * posts staggered slide-downs in reverse order and a final dismiss timed after the last one. A
 * click on a share item starts sharing through ShareSDK with the download link from the app's
 * cloud config, then runs the exit animation; success shows a toast.
 */
package com.prirarix.whistle.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.HashMap;

/**
 * 邀请好友：把客户端下载地址分享到微信、朋友圈或QQ的窗口。The caller sizes it, sets the
 * inflated layout as content and the blurred screenshot as background, then calls initContent.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
    public static final String TAG = SharePopupWindow.class.getSimpleName();

    public Activity activity;
    public int statusBarHeight;
    public int screenWidth;
    public int screenHeight;
    public RelativeLayout contentLayout;
    public Bitmap blurredBitmap;
    public Bitmap screenshot;
    /**
     * Handler() binds to the Looper of the thread that builds the window, so every posted step
     * runs there.
     */
    private final Handler uiHandler = new Handler();

    public SharePopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Every item except the close button answers clicks here and slides in from below, one after
     * another.
     */
    public final void initContent(RelativeLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            final View child = layout.getChildAt(i);
            // The close button is skipped here; it gets neither this listener nor the slide-in.
            if (child.getId() == R.id.center_music_window_close) {
                continue;
            }
            child.setOnClickListener(this);
            // Hidden first, so an item does not show in place before its delayed slide. The delay
            // uses the child index, close button included, so index 3 starts at 150 ms.
            child.setVisibility(View.INVISIBLE);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    // Rises 600 px over 300 ms; the evaluator is given a first offset of 150.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(child, "translationY", 600, 0);
                    anim.setDuration(300);
                    OffsetEvaluator evaluator = new OffsetEvaluator();
                    evaluator.firstOffset = 150f;
                    anim.setEvaluator(evaluator);
                    anim.start();
                }
            }, 50 * i);
        }
    }

    /**
     * Slides the items out, the last one first, and dismisses the window when they are gone.
     */
    private void closeAnimated() {
        final ViewGroup parent = contentLayout;
        // Without a content layout there is nothing to animate, so the window closes at once.
        if (parent == null) {
            dismiss();
            return;
        }
        int count = parent.getChildCount();
        // Delays run in reverse: with 5 children, the last starts at 0 ms and the first at 120 ms.
        for (int i = 0; i < count; i++) {
            final View child = parent.getChildAt(i);
            if (child.getId() == R.id.center_music_window_close) {
                continue;
            }
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(child, "translationY", 0, 600);
                    anim.setDuration(200);
                    OffsetEvaluator evaluator = new OffsetEvaluator();
                    evaluator.firstOffset = 100f;
                    anim.setEvaluator(evaluator);
                    // Each item is hidden when its slide ends, so nothing stays drawn at its
                    // offset before the dismiss.
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            child.setVisibility(View.INVISIBLE);
                        }
                    });
                    anim.start();
                }
            }, 30 * (count - i - 1));
        }
        // The last slide starts at 30 × (count − 1) ms and lasts 200 ms, so a dismiss at 200 + 30
        // × count ms comes 30 ms after it ends. With 5 children that is 320 ms and 350 ms.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 200 + 30 * count);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_dismiss:
                // Only a showing window runs the exit animation.
                if (isShowing()) {
                    closeAnimated();
                }
                break;
            case R.id.tv_wechat:
                // Sharing starts before the exit animation, so the window closes whatever the
                // share result.
                share("Wechat");
                closeAnimated();
                break;
            case R.id.tv_wechat_moments:
                share("WechatMoments");
                closeAnimated();
                break;
            case R.id.tv_qq:
                share("QQ");
                closeAnimated();
                break;
            default:
                break;
        }
    }

    /**
     * Shares the client download address from the school's cloud config.
     */
    private void share(String platformName) {
        CloudConfig config = WhistleApplication.getInstance().cloudConfig;
        // Without a cloud config the link is passed as null.
        String link = config == null ? null : config.getApp_url();
        WhistleUtils.shareToPlatform(activity, activity.getString(R.string.app_name), link,
                activity.getString(R.string.share_text), null, null, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                        // The toast is posted to the main handler, so it is shown on the UI thread
                        // whichever thread calls onComplete.
                        WhistleApplication.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeText(activity.getString(R.string.ssdk_oks_share_completed), 0).show();
                            }
                        });
                    }

                    @Override
                    public void onError(Platform platform, int action, Throwable throwable) {
                        // Errors and cancels only reach the debug log; the user is not told.
                        LogUtils.debug(TAG, "share error, platform " + platform + " : " + throwable);
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {
                        LogUtils.debug(TAG, "share cancelled");
                    }
                }, platformName);
    }
}
