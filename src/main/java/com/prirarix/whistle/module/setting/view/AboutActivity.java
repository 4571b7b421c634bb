/*
 * Shows the about screen: the app version, the update state, links to the service agreement and
 * version intro, a share popup and a tap counter on the app icon. AboutPresenter starts the update
 * check when attached and calls back into updateVersionState; this activity implements AboutView,
 * so calls on the presenter's mView land here. The presenter also holds the click timing and the
 * update info, which onClick reads and writes directly before calling back through the view
 * methods. The share entry builds a SharePopupWindow by hand, using a blurred, downscaled
 * screenshot of the window as its background.
 */
package com.prirarix.whistle.module.setting.view;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarix.baselib.view.BasePresenter;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.StatusBarUtil;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.UpdateInfo;
import com.prirarix.whistle.common.utils.ImageBlurUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.UpdateUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.SharePopupWindow;
import com.prirarix.whistle.common.widget.ShareWindowCloseClickListener;
import com.prirarix.whistle.module.setting.presenter.AboutPresenter;

public class AboutActivity extends SwipeBackActivity implements View.OnClickListener, AboutView {

    private TextView titleView;
    /**
     * 版本号
     */
    private TextView versionView;
    /**
     * 版本更新
     */
    private TextView versionUpdateView;
    /**
     * 已经最新版本
     */
    private TextView versionUpdateLabel;
    /**
     * 有可用版本
     */
    private View hasNewVersionView;


    /**
     * 点击次数提示
     */
    private CustomToast toast;

    private View topIconView;
    private View iconCodeView;
    private View versionUpdatePanel;
    private View serviceAgreementView;
    private View versionIntroView;
    private View topPanelView;
    private View backView;
    private View supportView;
    private View shareToFriendsView;

    /**
     * Filled once in onCreate from WhistleUtils.getVersionName and shown with a leading V.
     */
    private String versionName;

    /**
     * onClick casts mPresenter to AboutPresenter, so the presenter returned here must stay that
     * type.
     */
    @Override
    public BasePresenter initPresenter() {
        return new AboutPresenter<>();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Inflated with no parent, so the root's layout attributes from the XML are not applied
        // against a container.
        View holderView = LayoutInflater.from(this).inflate(R.layout.aboutme_layout, null);
        setContentView(holderView);
        StatusBarUtil.setStatusBar(this, false);
        hideIphoneTitleBar();
        // Stops the top view from adding padding for system windows such as the status bar.
        getToppestView().setFitsSystemWindows(false);
        titleView = (TextView) $(R.id.tv_title);
        versionView = (TextView) $(R.id.version_tv);
        versionUpdateView = (TextView) $(R.id.version_update);
        versionUpdateLabel = (TextView) $(R.id.version_update_label);
        hasNewVersionView = $(R.id.has_new_version);

        topIconView = $(R.id.top_icon);
        iconCodeView = $(R.id.icon_code);
        versionUpdatePanel = $(R.id.version_update_panel);
        serviceAgreementView = $(R.id.service_agreement);
        versionIntroView = $(R.id.version_intro);
        topPanelView = $(R.id.top_panel);
        backView = $(R.id.iv_back);
        supportView = $(R.id.tv_support_by);
        shareToFriendsView = $(R.id.share_to_friends);

        // Callers may pass a title extra; a missing or empty one falls back to about_whistle.
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.about_whistle);
        }
        titleView.setText(title);
        // The share, agreement and intro rows reuse one item layout, so each label is set through
        // the row's inner setting_item_tv.
        versionUpdateView.setText(R.string.version_update);
        ((TextView) shareToFriendsView.findViewById(R.id.setting_item_tv)).setText(R.string.inviting_friends);
        ((TextView) serviceAgreementView.findViewById(R.id.setting_item_tv)).setText(R.string.service_agreement);
        ((TextView) versionIntroView.findViewById(R.id.setting_item_tv)).setText(R.string.version_intro);


        versionName = WhistleUtils.getVersionName(this);
        versionView.setText("V" + versionName);

        // topIconView and iconCodeView share one case in onClick, so taps on either feed the same
        // counter.
        topIconView.setOnClickListener(this);
        iconCodeView.setOnClickListener(this);
        versionUpdatePanel.setOnClickListener(this);
        serviceAgreementView.setOnClickListener(this);
        versionIntroView.setOnClickListener(this);
        backView.setOnClickListener(this);
        shareToFriendsView.setOnClickListener(this);

        // Picks the top panel background by API level: LOLLIPOP and later get the lollipop
        // drawable, older releases the kitkat one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topPanelView.setBackgroundResource(R.drawable.bg_about_whistle_top_panel_lollipop);
        } else {
            topPanelView.setBackgroundResource(R.drawable.bg_about_whistle_top_panel_kitkat);
        }

        // The support footer is shown only when main_footer_support_wording has text in the
        // current resources.
        supportView.setVisibility(TextUtils.isEmpty(getString(R.string.main_footer_support_wording)) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Every clickable row registers this activity as its listener, so dispatch goes by view
        // id.
        switch (v.getId()) {
            case R.id.top_icon:
            case R.id.icon_code:
                AboutPresenter aboutPresenter = (AboutPresenter) mPresenter;
                // A tap within 1000 ms of the previous one adds one; a slower tap resets the count
                // to 0. The first tap always resets, because lastClickTime starts at 0. So quick
                // taps count 0, 1, 2 and so on, and the tenth quick tap reaches 9.
                aboutPresenter.currentClickTime = System.currentTimeMillis();
                if (aboutPresenter.currentClickTime - aboutPresenter.lastClickTime < 1000) {
                    aboutPresenter.clickCount++;
                } else {
                    aboutPresenter.clickCount = 0;
                }
                // At exactly 9 both the toast and openEggshell fire. From 4 to 8, and again above
                // 9, only the toast shows; for example, the fifth quick tap gives 4 and the toast
                // asks for 5 more.
                if (aboutPresenter.clickCount == 9) {
                    ((AboutView) aboutPresenter.mView).showClickCount(aboutPresenter.clickCount);
                    ((AboutView) aboutPresenter.mView).openEggshell();
                } else if (aboutPresenter.clickCount >= 4) {
                    ((AboutView) aboutPresenter.mView).showClickCount(aboutPresenter.clickCount);
                }
                // Stored after the check so the next tap measures its gap from this one, even when
                // this tap reset the count.
                aboutPresenter.lastClickTime = aboutPresenter.currentClickTime;
                break;
            case R.id.service_agreement:
                // No protocol URL opens the local ServiceArgumentActivity. Otherwise the URL gets
                // a trailing slash, a language segment and a query; for example, base/terms
                // becomes base/terms/he?platform=android&language=<language>&version=<code> when
                // no language was chosen, and the chosen language code replaces he when one is
                // set.
                String url = application.appConfig.getApp_cfg().getProtocol_url();
                if (TextUtils.isEmpty(url)) {
                    startActivity(new Intent(this, ServiceArgumentActivity.class));
                } else {
                    if (!url.endsWith("/")) {
                        url += "/";
                    }
                    String language = application.isLanguageSet() ? application.getLanguageCode() : "he";
                    url += language + "?platform=android&language=" + application.getLanguage() + "&version=" + WhistleUtils.getVersionCode(this);
                    WhistleUtils.openUrl(this, url);
                }
                break;
            case R.id.version_update_panel:
                AboutPresenter aboutPresenter1 = (AboutPresenter) mPresenter;
                // Nothing happens until the presenter's check has found a newer version, which
                // also means updateInfo was assigned; while a download is running, a hint replaces
                // the dialog.
                if (aboutPresenter1.hasNewVersion) {
                    if (UpdateUtils.isDownloading) {
                        ((AboutView) aboutPresenter1.mView).showDownloadingHint();
                    } else {
                        ((AboutView) aboutPresenter1.mView).openUpdateDialog(aboutPresenter1.updateInfo);
                    }
                }
                break;
            case R.id.version_intro:
                String url2 = application.appConfig.getApp_cfg().getVersion_url();
                // A null version URL is treated as empty so the slash check and concatenation
                // cannot throw; the rest is built the same way as the agreement link.
                if (url2 == null) {
                    url2 = "";
                }
                if (!url2.endsWith("/")) {
                    url2 += "/";
                }
                String language2 = application.isLanguageSet() ? application.getLanguageCode() : "he";
                String url3 = url2 + language2 + "?platform=android&language=" + application.getLanguage() + "&version=" + WhistleUtils.getVersionCode(this);
                WhistleUtils.openUrl(this, url3);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.share_to_friends:
                // A new popup is built on every tap and sized to the full screen from the display
                // metrics.
                SharePopupWindow mDialog = new SharePopupWindow(this);
                Rect rect = new Rect();
                // The top edge of the visible frame is taken as the status bar height.
                mDialog.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                mDialog.statusBarHeight = rect.top;
                DisplayMetrics dm = new DisplayMetrics();
                mDialog.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                mDialog.screenWidth = dm.widthPixels;// 获取屏幕分辨率宽度
                mDialog.screenHeight = dm.heightPixels;

                mDialog.setWidth(mDialog.screenWidth);
                mDialog.setHeight(mDialog.screenHeight);

                // mainPanel is the anchor view passed to showAtLocation below.
                View parent = mainPanel;
                mDialog.contentLayout = (RelativeLayout) LayoutInflater.from(mDialog.activity)
                        .inflate(R.layout.center_music_more_window, null);
                mDialog.setContentView(mDialog.contentLayout);

                // 关闭按钮
                ImageView closeImg = (ImageView) mDialog.contentLayout.findViewById(R.id.center_music_window_close);
                // -2 is WRAP_CONTENT for both sides. The close icon sits below tv_qq with 200 px
                // top and bottom margins and is centred horizontally, where -1 is
                // RelativeLayout.TRUE.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2,
                        -2);
                params.bottomMargin = 200;
                params.addRule(RelativeLayout.BELOW, R.id.tv_qq);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                params.topMargin = 200;
                closeImg.setLayoutParams(params);
                // The close icon gets a ShareWindowCloseClickListener, while rl_dismiss uses the
                // popup itself as its click listener.
                closeImg.setOnClickListener(new ShareWindowCloseClickListener(mDialog));
                mDialog.contentLayout.findViewById(R.id.rl_dismiss).setOnClickListener(mDialog);
                mDialog.initContent(mDialog.contentLayout);
                Resources res = mDialog.activity.getResources();
                Bitmap drawable;
                // A blurredBitmap already on the popup is reused; otherwise the decor view's
                // drawing cache is captured as the screenshot and blurred.
                if (mDialog.blurredBitmap != null) {
                    drawable = mDialog.blurredBitmap;
                } else {
                    long time = System.currentTimeMillis();
                    View view = mDialog.activity.getWindow().getDecorView();
                    view.setDrawingCacheEnabled(true);
                    view.buildDrawingCache(true);
                    mDialog.screenshot = view.getDrawingCache();
                    // The blur input is one eighth of the screenshot in each dimension, so
                    // 1080x1920 becomes 135x240, 64 times fewer pixels. The canvas scale of 1/8
                    // makes the whole screenshot fit exactly, and FILTER_BITMAP_FLAG smooths the
                    // downscale.
                    mDialog.blurredBitmap = Bitmap.createBitmap(
                            (int) (mDialog.screenshot.getWidth() / 8f),
                            (int) (mDialog.screenshot.getHeight() / 8f),
                            Bitmap.Config.ARGB_8888);
                    drawable = mDialog.blurredBitmap;
                    Canvas canvas = new Canvas(drawable);
                    canvas.scale(1 / 8f, 1 / 8f);
                    Paint paint = new Paint();
                    paint.setFlags(Paint.FILTER_BITMAP_FLAG);
                    canvas.drawBitmap(mDialog.screenshot, 0, 0, paint);
                    // The result of ImageBlurUtils.blur replaces the small bitmap, and the time
                    // taken is logged at debug level.
                    mDialog.blurredBitmap = ImageBlurUtils.blur(mDialog.blurredBitmap);
                    long time2 = System.currentTimeMillis();
                    LogUtils.debug(SharePopupWindow.TAG, "blur time is:" + (time2 - time));
                    drawable = mDialog.blurredBitmap;
                }
                Drawable bitmapDrawable = new BitmapDrawable(res, drawable);
                mDialog.setBackgroundDrawable(bitmapDrawable);
                // With a background drawable set, an outside-touchable, focusable popup takes key
                // input and is dismissed by a touch outside it.
                mDialog.setOutsideTouchable(true);
                mDialog.setFocusable(true);
                // Placed at the bottom of the window with no offset; because it is sized to the
                // screen, it covers the whole display.
                mDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    @Override
    public final void updateVersionState(boolean hasNewVersion) {
        // true hides the already-latest label and reveals hasNewVersionView; false only relabels
        // that label and disables the group that contains versionUpdateView.
        if (hasNewVersion) {
            versionUpdateLabel.setVisibility(View.GONE);
            hasNewVersionView.setVisibility(View.VISIBLE);
        } else {
            versionUpdateLabel.setText(R.string.already_new_version);
            ((ViewGroup) versionUpdateView.getParent()).setEnabled(false);
        }
    }

    @Override
    public final void openEggshell() {
        // Reached from onClick only when the tap count is exactly 9.
        startActivity(new Intent(this, EggshellActivity.class));
    }

    @Override
    public final void showDownloadingHint() {
        CustomToast.showText(getString(R.string.downloading_need_wait));
    }

    @Override
    public final void openUpdateDialog(UpdateInfo updateInfo) {
        // Reached only when hasNewVersion is set, so updateInfo has come from a successful check.
        UpdateUtils.showUpdateDialog(this, updateInfo, false);
    }

    @Override
    public final void showClickCount(int clickCount) {
        // One toast is created lazily and reused for every later tap; a duration of 0 is the value
        // of Toast.LENGTH_SHORT.
        if (toast == null) {
            toast = new CustomToast(this);
            toast.setDuration(0);
        }
        // At 9 or more it shows open_choose_school_succeed; below that, need_more_click is
        // formatted with the taps still needed, so a count of 6 gives 3.
        if (clickCount >= 9) {
            toast.setText(R.string.open_choose_school_succeed);
            toast.show();
        } else {
            toast.setText(getString(R.string.need_more_click, 9 - clickCount));
            toast.show();
        }
    }


}
