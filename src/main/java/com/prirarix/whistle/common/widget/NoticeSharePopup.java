/*
 * Share popup for a notice. The constructor derives the title, link, summary and first local image
 * from the NoticeBean. initViews takes the inflated panel and slides its items in, and tapping an
 * item shares through WhistleUtils to Wechat, WechatMoments or QQ. Item taps and background taps
 * both run animateOut, which slides the items down in reverse order and dismisses the popup only
 * from the tv_wechat child's timer.
 */
package com.prirarix.whistle.common.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 作用：通知分享窗口
 */
public class NoticeSharePopup extends PopupWindow implements View.OnClickListener {
    public String tag = NoticeSharePopup.class.getSimpleName();

    private String shareTitle;  //分享标题 默认为通知的标题
    private String shareLink;   //分享的URL链接
    private String imagePath;   //分享的图片路径，为发送的第一张图片
    private String shareSummary;
    private String shareText;

    private NoticeBean notice;
    public Activity activity;

    public int slideDistance;
    public int animDuration;
    public int itemInterval;

    private int layoutType;
    public Bitmap thumbBitmap = null;
    public Bitmap iconBitmap = null;
    public RelativeLayout shareLayout;

    public int statusBarHeight;
    public int screenWidth;
    public int screenHeight;
    public RelativeLayout contentLayout;
    /** Scaled-down blurred screenshot used as the background; kept for reuse. */
    public Bitmap blurBitmap;
    public Bitmap screenshot;

    /**
     * Bound to the looper of the thread that runs the constructor, so every animateIn and
     * animateOut step runs on that thread.
     */
    private Handler uiHandler = new Handler();

    public NoticeSharePopup(Activity activity, NoticeBean notice) {
        super(activity);

        this.activity = activity;
        this.notice = notice;
        this.layoutType = 1;

        //标题默认为通知标题，为空时为“通知”
        String title = notice.getTitle().trim();
        // trim() is only used for the emptiness test. A title with text keeps its original
        // spacing, and a blank one falls back to the notice string.
        if (!TextUtils.isEmpty(title)) {
            title = notice.getTitle();
        } else {
            title = activity.getString(R.string.notice);
        }
        this.shareTitle = title;

        //分享链接为通知内容链接
        this.shareLink = WhistleUtils.buildShareParams(notice.getMsg_id());

        // Gson returns null for null or empty content, which leaves the summary and image path
        // null.
        NoticeContentBean contentBean = WhistleUtils.GSON.fromJson(notice.getMsg_content(), NoticeContentBean.class);
        if (contentBean != null) {
            // Only the first message is used, and the list needs at least one entry. It is cut to
            // 300 chars, so a 450-char message shares its first 300.
            String summary = contentBean.getMessage().get(0);
            if (summary.length() > 300) {
                summary = summary.substring(0, 300);
            }
            shareSummary = summary;

            //分享图片为通知首张图片（本地文件存在时）
            if (contentBean.getImg_path() != null && contentBean.getImg_path().size() > 0) {
                String imgPath = contentBean.getImg_path().get(0);
                imgPath = WhistleUtils.getImagePath(imgPath);
                final File f = new File(imgPath);
                if (f.exists()) {
                    imagePath = f.getAbsolutePath();
                }
                LogUtils.debug(tag, "set image path : " + imagePath);
            }
        } else {
            imagePath = null;
        }
        shareText = activity.getString(R.string.share_text);
        LogUtils.debug(tag, "constructor shareUrl : " + imagePath);

    }

    /**
     * Takes the inflated layout as the share panel: a tap on its empty area plays the exit
     * animation, and its items slide in.
     */
    public final void initViews(RelativeLayout layout) {
        // shareLayout must be set before animateOut runs, since DismissClickListener and onClick
        // pass it in.
        shareLayout = layout;
        layout.setOnClickListener(new DismissClickListener(this));
        animateIn(layout);
    }

    /**
     * @param parent parent view to animate
     */
    public final void animateIn(ViewGroup parent) {
        // Every child except the close button gets this popup as its click listener and is hidden.
        // After 50 ms per index, it is shown and slid up from 600 px to 0 over 300 ms, so children
        // 0, 1 and 2 start at 0, 50 and 100 ms.
        for (int childIndex = 0; childIndex < parent.getChildCount(); childIndex++) {
            final View child = parent.getChildAt(childIndex);
            if (child.getId() == R.id.center_music_window_close) continue;
            child.setOnClickListener(this);
            child.setVisibility(View.INVISIBLE);
            // anonymous runnable for animating a view
            final Runnable animateRun = new Runnable() {
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    ValueAnimator anim;
                    anim = ObjectAnimator.ofFloat(child, "translationY", 600, 0);
                    anim.setDuration(300);
                    OffsetEvaluator offsetEvaluator = new OffsetEvaluator();
                    offsetEvaluator.firstOffset = 150f;
                    anim.setEvaluator(offsetEvaluator);
                    anim.start();
                }
            };
            // The delay uses the raw index, so a skipped close button still leaves its 50 ms gap.
            uiHandler.postDelayed(animateRun, 50 * childIndex);
        }
    }

    /**
     * @param parent parent view to animate
     */
    final void animateOut(ViewGroup parent) {
        // Reverses the entry steps: each child slides from 0 down to 600 over 200 ms and turns
        // invisible when its animation ends.
        for (int childIndex = 0; childIndex < parent.getChildCount(); childIndex++) {
            final View child = parent.getChildAt(childIndex);
            if (child.getId() == R.id.center_music_window_close) continue;
            child.setOnClickListener(this);
            final Runnable animateRun = new Runnable() {
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    ValueAnimator anim;
                    anim = ObjectAnimator.ofFloat(child, "translationY", 0, 600);
                    anim.setDuration(200);
                    OffsetEvaluator offsetEvaluator = new OffsetEvaluator();
                    offsetEvaluator.firstOffset = 100f;
                    anim.setEvaluator(offsetEvaluator);
                    anim.start();
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            child.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                }
            };
            // Reverse order: with 5 children, index 4 starts at 0 ms and index 0 starts at 120 ms.
            int delay = 30 * (parent.getChildCount() - childIndex - 1);
            uiHandler.postDelayed(animateRun, delay);

            // The popup closes only from this timer, so a panel without a tv_wechat child slides
            // out but stays showing. The dismiss runs 110 ms after that child's slide begins: with
            // 5 children and tv_wechat at index 1, the slide starts at 90 ms and dismiss runs at
            // 200 ms.
            if (child.getId() == R.id.tv_wechat) {
                final Runnable dismissRun = new Runnable() {
                    public void run() {
                        dismiss();
                    }
                };
                uiHandler.postDelayed(dismissRun, 80+30 * (parent.getChildCount() - childIndex));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_dismiss:
                if (isShowing()) {
                    animateOut(shareLayout);
                }
                break;

            case R.id.tv_wechat:
                // Shares before starting the exit animation, then logs an analytics event.
                share("Wechat");
                if (isShowing()) {
                    animateOut(shareLayout);
                }
                AnalyticsUtils.onEvent(activity, "041", AnalyticsUtils.getCommonParams());
                break;

            case R.id.tv_wechat_moments:
                share("WechatMoments");
                if (isShowing()) {
                    animateOut(shareLayout);
                }
                AnalyticsUtils.onEvent(activity, "042", AnalyticsUtils.getCommonParams());
                break;

            case R.id.tv_qq:
                // While the panel is showing, the share waits 30 ms for each child after the
                // first, on the application's main handler. That is when the last slide, index 0,
                // begins. When the panel is not showing, it shares at once.
                if (isShowing()) {
                    animateOut(shareLayout);
                    final Runnable animateRun = new Runnable() {
                        public void run() {
                            share("QQ");
                        }
                    };
                    WhistleApplication.getInstance().getMainHandler().postDelayed(animateRun, 30 * (shareLayout.getChildCount() - 1));
                } else {
                    share("QQ");
                }
                AnalyticsUtils.onEvent(activity, "040", AnalyticsUtils.getCommonParams());
                break;

            default:
                break;
        }
    }

    /**
     * 分享到微信或QQ
     */
    private void share(String platformToShare) {
        // Hands every derived field and the platform name to WhistleUtils. Only onComplete shows
        // anything, by posting a ShareToastRunnable to the main handler, while errors and cancels
        // are only logged.
        WhistleUtils.shareToPlatform(activity, shareTitle, shareLink, shareText, imagePath, shareSummary, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                LogUtils.debug("zzzz", "zzzzzzzzone key share complete");
                WhistleApplication.getInstance().getMainHandler().post(new ShareToastRunnable(NoticeSharePopup.this, activity.getString(R.string.ssdk_oks_share_completed)));
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // 失败的回调，platform:平台对象，action:表示当前的动作，throwable:异常信息
                LogUtils.debug("zzzz", "zzzzzzzzone key share error + platform" + platform + "  throwable--" + throwable);
                Exception e = (Exception) throwable;
                e.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                // 取消的回调，platform:平台对象，action:表示当前的动作
                LogUtils.debug("zzzz", "zzzzzzzzone key share cancel");
            }
        }, platformToShare);
    }
}
