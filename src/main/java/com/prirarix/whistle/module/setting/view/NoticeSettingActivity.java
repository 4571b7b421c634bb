/*
 * Shows the notification settings screen, which binds this account to a service account by a QR
 * code and a short auth code that renews itself, and offers unbinding and a shortcut to the system
 * notification settings. onCreate builds six code cells, wires the buttons and calls
 * loadWxServiceInfo. The reply goes to bindWxServiceInfo, which picks the bound or unbound panels
 * and fills in the step texts. Get-code calls requestAuthCode, whose reply starts
 * startAuthCodeCountDown, and that timer's onFinish calls requestAuthCode again. Codes therefore
 * keep renewing until a request fails or onDestroy cancels the timer, and each code is stored in
 * preferences and sent back as "rcode" on the next request.
 */
package com.prirarix.whistle.module.setting.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.view.BasePresenter;
import com.prirarix.baselib.view.BaseView;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.preference.AppPreferences;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.AuthCodeBean;
import com.prirarix.whistle.common.entity.WxServiceBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.http.AuthCodeResultType;
import com.prirarix.whistle.common.http.UnbindServiceResultType;
import com.prirarix.whistle.common.utils.AppSettingsUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.common.utils.GalleryUtils;
import com.prirarix.whistle.common.utils.SimpleCallback;
import com.prirarix.whistle.common.utils.SystemUtils;
import com.prirarix.whistle.common.utils.WhistleCountDownTimer;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 消息提示设置Activity
 * 
 */
public class NoticeSettingActivity extends SwipeBackActivity<BaseView, BasePresenter<BaseView>> {

    private View noticeSettingPanel;
    private TextView noticeOpenFlagText;
    private View unbindButton;
    View getAuthCodeButton;
    
    private ImageView qrcodeImage;
    private TextView step1Text;
    TextView step2Text;
    View codeProgressPanel;
    View successPanel;
    View successHidePanel;
    private TextView unbindTipsText;
    /**
     * Code now on screen. startAuthCodeCountDown sets it, requestAuthCode reloads it from
     * preferences, and the copy button puts it on the clipboard.
     */
    String authCode;
    String qrcodeUrl;
    String serviceName;
    /**
     * Code lifetime in seconds from the server reply; it sizes the timer and is the starting value
     * of remainingSeconds.
     */
    int authCodeTime;
    int remainingSeconds;
    /**
     * One cell per code character, created in onCreate before any code can arrive;
     * startAuthCodeCountDown never writes past these six.
     */
    TextView[] authCodeViews = new TextView[6];
    ProgressBar authCodeProgressBar;
    TextView countDownText;
    /**
     * At most one live timer: startAuthCodeCountDown cancels the previous one before replacing it,
     * and onDestroy cancels the last.
     */
    WhistleCountDownTimer countDownTimer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.hint_notice_setting_title);
        setContentView(R.layout.activity_notice_setting_layout);
        LinearLayout authCodeContainer = $(R.id.auth_code_container);
        // add textviews to container
        for (int i = 0; i < authCodeViews.length; i++) {
            // The cell is inflated with no parent, so its layout params are set by hand below: a
            // 40dp square with 7dp on each side.
            authCodeViews[i] = (TextView) LayoutInflater.from(this).inflate(R.layout.item_wx_service_auth_code_layout, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 40), DensityUtils.dp2px(this, 40));
            params.setMargins(DensityUtils.dp2px(this, 7), 0, DensityUtils.dp2px(this, 7), 0);
            authCodeViews[i].setLayoutParams(params);
            
            authCodeContainer.addView(authCodeViews[i]);
        }

        authCodeProgressBar = $(R.id.auth_code_progressbar);
        countDownText = $(R.id.count_down_text);
        codeProgressPanel = $(R.id.code_progress_panel);
        qrcodeImage = $(R.id.wx_service_qrcode);
        step1Text = $(R.id.tv_step1);
        step2Text = $(R.id.tv_step2);
        unbindTipsText = $(R.id.unbind_tips);
        successPanel = $(R.id.success_panel);
        successHidePanel = $(R.id.success_hide_panel);
        noticeOpenFlagText = $(R.id.flag_notice_open);
        unbindButton = $(R.id.btn_unbind);
        getAuthCodeButton = $(R.id.btn_get_auth_code);
        noticeSettingPanel = $(R.id.notice_setting);
        
        unbindButton.setOnClickListener(new ThrottleClickListener(500) {
            
            @Override
            public void onContinuousClick(View v) {
                // Without a network nothing happens; with one, unbindService runs only after the
                // user confirms the dialog.
                if (WhistleUtils.checkNetwork((Context) NoticeSettingActivity.this)) {
                    WhistleUtils.showDialog(NoticeSettingActivity.this, "提示", 
                            getString(R.string.core_wonot_receive_msg_from_any_more, serviceName), "确定", "取消", false, new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    unbindService();
                                }
                            }, null, 0);
                }
            }
        });
        
        noticeSettingPanel.setOnClickListener(new ThrottleClickListener(500) {

            @Override
            public void onContinuousClick(View v) {
                AppSettingsUtils.openNotificationSettings(NoticeSettingActivity.this,
                        appContext.getPackageName());
            }

        });
        
        $(R.id.btn_copy_auth_code).setOnClickListener(new ThrottleClickListener(500) {
            
            @Override
            public void onContinuousClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is built now but goes on the clipboard only when the user confirms; if
                // the system gives no clipboard service, a failure toast is shown instead.
                final ClipData clipData = ClipData.newPlainText("Label", authCode);
                if (cm != null) {
                    WhistleUtils.showDialog(NoticeSettingActivity.this, R.string.tips,
                            R.string.setting_to_open_wechat, R.string.confirm, R.string.cancel,
                            false, new View.OnClickListener() {
    
                                @Override
                                public void onClick(View v) {
                                    cm.setPrimaryClip(clipData);
                                    // The clip is already set by this point, so if the messaging
                                    // app cannot be opened, the code is still copied and only a
                                    // not-found toast is added.
                                    try {
                                        AppSettingsUtils.openWeChat(NoticeSettingActivity.this);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        showToast(R.string.core_program_not_found);
                                    }
                                }
                            }, null, 0);
                } else {
                    showToast("复制失败");
                }
            }
        });
        
        $(R.id.btn_save_qr_image).setOnClickListener(new ThrottleClickListener(500) {
            
            @Override
            public void onContinuousClick(View v) {
                // Does nothing until a load has set qrcodeUrl.
                if (!TextUtils.isEmpty(qrcodeUrl)) {
                    FileUtils.downloadFile(qrcodeUrl, NoticeSettingActivity.this, new SimpleCallback() {
                        
                        @Override
                        public void onCallback(Object object) {
                            String filePath = (String) object;
                            // The callback hands back a file path; an empty or null path counts as
                            // failure, and on success the file is added to the gallery with the
                            // current time.
                            if (!TextUtils.isEmpty(filePath)) {
                                GalleryUtils.addImage(NoticeSettingActivity.this, filePath,
                                        System.currentTimeMillis());
                                showToast(NoticeSettingActivity.this.getString(R.string.successfully_save) + "！");

                            } else {
                                showToast("保存失败！");
                            }
                        }
                    });
                }
            }
        });
        
        // Unlike the other buttons, this one uses the listener's no-argument throttle interval.
        getAuthCodeButton.setOnClickListener(new ThrottleClickListener() {
            
            @Override
            public void onContinuousClick(View v) {
                requestAuthCode();
            }
        });

        // The first load runs without the loading view; only the retry action passes true to show
        // it.
        loadWxServiceInfo(false);

        setLoadingViewListener(new WhistleLoadingView.ActionListener() {

            @Override
            public void onEmptyClick(View v) {
            }

            @Override
            public void onRetry() {
                loadWxServiceInfo(true);
            }
        });
    }
    
    final void loadWxServiceInfo(boolean showLoading) {
        WhistleHttpApi.getInstance().getQRCode(new LoadingResponseCallback(actLoadingView, showLoading) {
            
            @Override
            public void onSuccess(HttpTask task) {
                // A null result skips binding, but super.onSuccess still runs so the loading view
                // is updated either way.
                if (task.result != null) {
                    WxServiceBean data = (WxServiceBean) ((DataObject) task.result).getData();
                    bindWxServiceInfo(data);
                }
                super.onSuccess(task);
            }
            
        }); 
    }
    
    /**
     * Order matters here: the code_display check runs after the bind check and overrides the
     * button's visibility. For example, a bound service with code_display true still shows the
     * get-code button.
     */
    private void bindWxServiceInfo(WxServiceBean data) {
        ImageLoaderUtils.displayImage(qrcodeImage, data.getQrcode());
        serviceName = data.getName();
        qrcodeUrl = data.getQrcode();
        // With an empty name, the step and unbind texts keep their layout defaults.
        if (!TextUtils.isEmpty(serviceName)) {
            step1Text.setText(getResources().getString(R.string.hint_setting_bind_wx_service_step1, serviceName));
            step2Text.setText(getResources().getString(R.string.hint_setting_bind_wx_service_step2, serviceName));
            unbindTipsText.setText(getResources().getString(R.string.hint_setting_message_unbind_tips, serviceName));
        }
        if (data.hasBind()) {
            successHidePanel.setVisibility(View.GONE);
            successPanel.setVisibility(View.VISIBLE);
            getAuthCodeButton.setVisibility(View.GONE);
        } else {
            successHidePanel.setVisibility(View.VISIBLE);
            successPanel.setVisibility(View.GONE);
            getAuthCodeButton.setVisibility(View.VISIBLE);
        }
        if (data.isCode_display()) {
            getAuthCodeButton.setVisibility(View.VISIBLE);
        } else {
            getAuthCodeButton.setVisibility(View.GONE);
            // This replaces any step-2 text set above, whatever the service name.
            step2Text.setText(R.string.hint_setting_bind_wx_service_step2_1);
        }
        
    }
    
    /**
     * Sends request 400021 with no parameters; on an ok reply it restores the unbound panels,
     * while a null result changes nothing.
     */
    private void unbindService() {
        WhistleHttpApi api = WhistleHttpApi.getInstance();
        ResponseCallback callback = new ResponseCallback() {
            
            @Override
            public void onResult(HttpTask task) {
                if (task.result != null) {
                    if (((DataObject) task.result).isOk()) {
                        successHidePanel.setVisibility(View.VISIBLE);
                        successPanel.setVisibility(View.GONE);
                        getAuthCodeButton.setVisibility(View.VISIBLE);
                    } else {
                        showToast("解绑失败");
                    }
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        Type type = new UnbindServiceResultType(api).getType();
        HttpExecutor.execute(new HttpTask(400021, "m=confInfo&a=unbindService", params, callback, type,
                HttpRequest.HttpMethod.GET));
    }
    
    private void startAuthCodeCountDown(String codeStr) {
        // The trimmed code is stored before it is shown, so the next requestAuthCode sends this
        // exact value.
        codeStr = codeStr.trim();
        AppPreferences.putString("sp_key_wx_service_auth_code", codeStr);
        authCode = codeStr;
        int length = codeStr.length();
        if (length > 6) {
            length = 6;
        }
        for (int i = 0; i < length; i++) {
            authCodeViews[i].setText(String.valueOf(codeStr.charAt(i)));
        }
        
        // Resets the count to the full lifetime each time a new code arrives.
        remainingSeconds = authCodeTime;

        // The builder and span are made once per countdown and reused on every tick, which
        // buildCountDownText clears first.
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.app_theme_color));
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Duration is the lifetime in milliseconds plus 88; for authCodeTime 60 this is 60088 ms.
        countDownTimer = new WhistleCountDownTimer(authCodeTime * 1000 + 88, new WhistleCountDownTimer.Listener() {
            
            @Override
            public void onTick(long millis) {
                // onTick ignores millis and just decrements, so the shown number counts ticks;
                // progress and text update only while the count is 0 or more.
                remainingSeconds--;
                if (remainingSeconds >= 0) {
                    authCodeProgressBar.setProgress(remainingSeconds);
                    countDownText.setText(buildCountDownText(builder, foregroundColorSpan, remainingSeconds));
                }
            }
            
            @Override
            public void onFinish() {
                // On expiry, fetches a fresh code, which on success starts a new countdown.
                requestAuthCode();
            }
        });

        countDownTimer.start();
        
        step2Text.setText(getResources().getString(R.string.hint_setting_bind_wx_service_step2x, serviceName));
    }
    
    /**
     * start is where the placeholder sits in the unformatted template, and end drops the last
     * character of the formatted text. With a template "T%1$sX" and time 42, the text is "T42X",
     * start is 1 and end is 3, so "42" gets the colour.
     */
    private SpannableStringBuilder buildCountDownText(SpannableStringBuilder builder, ForegroundColorSpan foregroundColorSpan, int time) {
        String text = getResources().getString(R.string.auth_code_count_down_text,
                String.valueOf(time));
        int start = getResources().getString(R.string.auth_code_count_down_text).indexOf("%1$s");
        int end = text.length()-1;
        builder.clear();
        builder.append(text);
        builder.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        return builder;
    }
    
    /**
     * With no network nothing is sent, which also ends the renewal loop if this call came from the
     * timer.
     */
    private void requestAuthCode() {
        if (WhistleUtils.checkNetwork((Context) NoticeSettingActivity.this)) {
            // The first request sends an empty rcode, because nothing has been stored yet.
            authCode = AppPreferences.getString("sp_key_wx_service_auth_code", "");
            WhistleHttpApi api = WhistleHttpApi.getInstance();
            String code = authCode;
            ResponseCallback callback = new ResponseCallback() {
                
                @Override
                public void onResult(HttpTask task) {
                    if (task.result != null) {
                        AuthCodeBean bean = (AuthCodeBean) ((DataObject) task.result).getData();
                        // A reply without data leaves the current countdown and panels as they
                        // are.
                        if (bean == null) {
                            return;
                        }
                        // Must be set before startAuthCodeCountDown, which reads authCodeTime to
                        // size the timer.
                        authCodeTime = bean.getTime();
                        startAuthCodeCountDown(bean.getRcode());
                        getAuthCodeButton.setVisibility(View.GONE);
                        codeProgressPanel.setVisibility(View.VISIBLE);
                    }
                }
            };
            HashMap<String, String> params = new HashMap<>();
            params.put("rcode", code);
            Type type = new AuthCodeResultType(api).getType();
            HttpExecutor.execute(new HttpTask(400019, "m=confInfo&a=getRandCode", params, callback, type,
                    HttpRequest.HttpMethod.GET));
        }
    }

    /**
     * Reread on every resume, so coming back from the system notification settings shows the
     * current state.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onResume() {
        super.onResume();
        // 判断通知权限是否打开
        noticeOpenFlagText.setText((SystemUtils.areNotificationsEnabled2(this))
                ? getString(R.string.setting_already_open) : getString(R.string.setting_already_closed));
    }

    @Override
    protected View createLeftView() {
        return this.generateDefaultLeftView();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so that onFinish cannot call requestAuthCode after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
    
}
