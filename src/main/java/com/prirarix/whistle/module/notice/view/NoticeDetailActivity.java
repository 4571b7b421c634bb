/*
 * Shows one notice and lets the reader answer it. loadNotice works out the message id from the
 * launching intent: a view link, an id-only extra or a full JSON notice. It uses the local copy in
 * app.dataManager when that copy is complete and asks the server otherwise; either path ends in
 * bindNoticeDetail. bindNoticeDetail fills the sender header, date and location, title, body
 * (plain text with links, or HTML in a WebView with a JavaScript bridge), attachments, images,
 * read count and receipt options. The receipt options live in receiptGroup, where a remark
 * EditText can follow each radio button, so indexes differ between the two modes. Scroll callbacks
 * slide the top panel, a layout listener detects the keyboard, and a "more" popup offers
 * collecting, sharing, relaying (finished in onActivityResult) and copying the link.
 */
package com.prirarix.whistle.module.notice.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.StatusBarUtil;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.GetMessageInfoResult;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.entity.NoticeFileInfo;
import com.prirarix.whistle.common.entity.ReceiptBean;
import com.prirarix.whistle.common.entity.ReceiptOptBean;
import com.prirarix.whistle.common.entity.ReceiverBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.feedback.FeedbackHelper;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.manager.DataManager;
import com.prirarix.whistle.common.manager.SelectionManager;
import com.prirarix.whistle.common.manager.SoundManager;
import com.prirarix.whistle.common.utils.ActivityUtils;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.AppSettingsUtils;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.common.utils.ImageBlurUtils;
import com.prirarix.whistle.common.utils.ImageFileLoader;
import com.prirarix.whistle.common.utils.LinkTextUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.CopyEditText;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.common.widget.CustomScrollView;
import com.prirarix.whistle.common.widget.NoticeSharePopup;
import com.prirarix.whistle.module.contact.view.SelectUserActivity;
import com.prirarix.whistle.ui.AddAgendaActivity;
import com.prirarix.whistle.ui.DownloadFileActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click handler for the fixed layout buttons, which onClick tells apart by view id.
 * It is also the scroll listener of scrollView, and those callbacks drive the top panel's
 * translation.
 */
public class NoticeDetailActivity extends SwipeBackActivity implements OnClickListener, CustomScrollView.OnScrollListener {
    /**
     * Holds this activity, so that the anonymous listeners below can build views and read
     * resources without qualifying the outer class.
     */
    Context context;
    /**
     * The notice on screen. It may come from the intent JSON, the local cache or the server
     * response, and loadNotice can replace it more than once. Nearly every handler and listener
     * reads it directly, so it must be set before bindNoticeDetail runs and before any menu or
     * receipt action fires.
     */
    private NoticeBean notice;
    /**
     * The attachment action popup that showFileList created most recently. FileOpenClickListener
     * and FileShareClickListener dismiss through this field, so they always close the latest
     * popup.
     */
    PopupWindow popupWindow;


    /**
     * When remark input is off, it holds one RadioButton per receipt option. When remark input is
     * on, it holds [RadioButton, EditText] pairs, so option k is at child 2k and its remark box is
     * at child 2k+1.
     */
    private RadioGroup receiptGroup;


    private TextView timeView;
    private View dateLocationPanel;
    private TextView dateView;
    private TextView locationView;
    private TextView noticeTitleView;

    private View dateReceiptPanel;
    private View receiptPanel;
    private View receiptGuide;
    private TextView readCountView;
    private View contentPanel;
    private View titlePanel;
    private CustomHeadView headView;
    // 转发接口参数

    private ReceiverBean receiverBean;


    /**
     * Recipient JSON that onActivityResult copies from SelectionManager. It is parsed into
     * receiverBean and also sent unchanged with the relay request.
     */
    private String receiverJson;

    /**
     * The raw notice JSON from the intent extra "message". It is set only when the intent carries
     * a full notice and stays null for view links and id-only launches. setImagePaths rewrites it
     * whenever the rich page reports its images.
     */
    private String messageJson;

    /**
     * Minute-precision pattern using the default locale and time zone. It is applied to
     * content.getTime() when the date row is shown.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Builds the screen in a fixed order. First view lookups and listeners, then the notice load,
     * then the sender click binding, and last the analytics event and receiver registration.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_detail);
        // The status bar is made translucent here, and setStatusBar then paints the theme colour
        // behind it.
        StatusBarUtil.setTranslucent(this, false);
        setIphoneTitle("");
        // The standard title view stays hidden while the notice loads. It is shown again only on
        // failure paths, so the user still has a title bar with a back button.
        getIphoneTitleView().setVisibility(View.GONE);
        // Seeded from the application flag. cancelReceiver refreshes it when the authority-changed
        // broadcast arrives, and the more menu reads it each time it opens.
        canRelay = app.hasRelayAuthority;
        // Any synchronous exception while finding views or loading, such as a notice JSON that
        // cannot be parsed, shows the format-error toast and finishes. The early return also skips
        // the analytics event and receiver registration. Failures inside the asynchronous HTTP
        // callbacks are not caught here.
        try {
            context = this;
            headView = (CustomHeadView) findViewById(R.id.head);
            dateLocationPanel = findViewById(R.id.item_date_location);
            dateView = (TextView) findViewById(R.id.tv_notice_detail_date);
            locationView = (TextView) findViewById(R.id.tv_notice_detail_location);
            noticeTitleView = (TextView) findViewById(R.id.tv_notice_title);
            timeView = (TextView) findViewById(R.id.notice_time);
            contentView = (TextView) findViewById(R.id.notice_content);
            richWebView = (WebView) findViewById(R.id.notice_rich_content);
            senderView = (TextView) findViewById(R.id.notice_sender);
            receiptButton = (TextView) findViewById(R.id.btn_receipt);
            receiptTitleView = (TextView) findViewById(R.id.receipt_title);
            confirmButton = (TextView) findViewById(R.id.btn_receipt_confirm);
            readCountView = (TextView) findViewById(R.id.notice_read_times);
            imageContainer = (ViewGroup) findViewById(R.id.show_img_container);

            findViewById(R.id.tv_notice_detail_back).setOnClickListener(NoticeDetailActivity.this);
            findViewById(R.id.btn_notice_detail_add_calendar).setOnClickListener(NoticeDetailActivity.this);

            topPanel = findViewById(R.id.top_panel);

            receiptGroup = (RadioGroup) findViewById(R.id.rg_receipt_panel);
            receiptPanel = findViewById(R.id.receipt_panel);
            receiptGuide = findViewById(R.id.receipt_guide);
            contentPanel = findViewById(R.id.content_panel);
            contentPanel.setOnClickListener(this);
            titlePanel = findViewById(R.id.my_title_panel);
            dateReceiptPanel = findViewById(R.id.btn_date_receipt_panel);
            scrollView = (CustomScrollView) findViewById(R.id.scroll_view);
            // This is a public field on CustomScrollView, not a setter; once it is set, onScrolled
            // receives the scroll callbacks.
            scrollView.scrollListener = this;
            // layoutListener compares viewport heights on every layout pass to decide whether the
            // soft keyboard has opened or closed.
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            scrollView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While the keyboard is up, the first drag hides it and returns true, which
                    // consumes the move so the view does not scroll during that gesture. When the
                    // keyboard is down the event is passed on untouched.
                    if (event.getAction() == MotionEvent.ACTION_MOVE && keyboardShown) {
                        WhistleUtils.hideKeyboard(NoticeDetailActivity.this);
                        return true;
                    }
                    return false;
                }
            });

            findViewById(R.id.title_right_panel).setOnClickListener(NoticeDetailActivity.this);
            receiptGuide.setOnClickListener(NoticeDetailActivity.this);
            // The empty-click handler does nothing. Retry reloads with showToast true, so a manual
            // retry without network shows the unavailable-network toast, while the first silent
            // load does not.
            setLoadingViewListener(new WhistleLoadingView.ActionListener() {

                @Override
                public void onEmptyClick(View v) {
                }

                @Override
                public void onRetry() {
                    loadNotice(true);
                }
            });
            // First load passes false, so an offline start shows only the loading view state and
            // no toast.
            loadNotice(false);
            // Bound after loadNotice, but the click handler reads senderUser only when clicked. It
            // therefore sees the value that bindNoticeDetail sets later, even when that happens in
            // an asynchronous response.
            bindSenderClick();
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.makeText(NoticeDetailActivity.this, R.string.notice_detail_format_error, Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }
        AnalyticsUtils.onEvent(this, "010", AnalyticsUtils.getExtraInfo());
        // Listens for notice cancellation and authority changes. The matching unregister is in
        // onDestroy.
        BroadcastHelper.register(cancelReceiver, "com.prirarix.whistle.action_notice_is_canceled",
                "com.prirarix.whistle.action_notice_authority_changed");
    }

    @Override
    protected void setStatusBar() {
        // From Android M the top view is painted with the theme colour. Older versions hand the
        // colour to StatusBarUtil.setColor instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getToppestView().setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.app_theme_color), 178);
        }
    }

    @Override
    protected void beforeSetContentView() {
        // Runs from the base activity's hook, so smoothSwitchScreen is applied before
        // setContentView inflates the layout.
        smoothSwitchScreen();
    }

    /**
     * For a cancellation whose msg_id equals the current notice's id, it finishes the screen and
     * shows a toast. For an authority change it only refreshes canRelay. It dereferences notice,
     * so it assumes a notice has been loaded by the time a cancellation arrives.
     */
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The two actions are tested separately rather than with else, so each broadcast is
            // matched only against its own action string.
            if (intent.getAction().equals("com.prirarix.whistle.action_notice_is_canceled")) {
                String msgId = intent.getStringExtra("msg_id");
                if (notice.getMsg_id().equals(msgId)) {
                    NoticeDetailActivity.this.finish();
                    CustomToast.showResource(NoticeDetailActivity.this, R.string.notice_is_canceled);
                }
            }
            if (intent.getAction().equals("com.prirarix.whistle.action_notice_authority_changed")) {
                canRelay = app.hasRelayAuthority;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The receiver is unregistered after the base class teardown, so it cannot run against
        // this activity once it is destroyed.
        super.onDestroy();
        BroadcastHelper.unregister(cancelReceiver);
    }

    /**
     * Reuses the existing instance for a new notice. setIntent must come first because loadNotice
     * reads everything through getIntent().
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        try {
            // showImageList only appends views, so without this clear the previous notice's images
            // would stay above the new ones.
            imageContainer.removeAllViews();
            loadNotice(false);
            bindSenderClick();
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.makeText(NoticeDetailActivity.this, R.string.notice_detail_format_error, Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }
        // The same event as in onCreate is recorded, once per opened notice.
        AnalyticsUtils.onEvent(this, "010", AnalyticsUtils.getExtraInfo());
        // After a reload through a new intent, keyboard detection is removed for the rest of this
        // instance's life. The API level check picks the non-deprecated remove method where it
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected View createLeftView() {
        // Uses the base activity's default left view. The deprecation warning is silenced because
        // generateDefaultLeftView is marked deprecated.
        return generateDefaultLeftView();
    }

    @Override
    public void setLoadingViewListener(WhistleLoadingView.ActionListener listener) {
        // Forwards unchanged to the base activity; onCreate calls it to install the retry handler.
        super.setLoadingViewListener(listener);
    }

    /**
     * Resolves msgId from the intent, tells listeners the message is being viewed, prefers the
     * cached notice, and then either binds at once or fetches from the server. showToast only
     * affects the offline branch, where it controls whether a toast accompanies the loading view
     * state.
     */
    private void loadNotice(boolean showToast) {
        Intent intent = getIntent();
        // A view intent such as a shared link carries the id as a URI query parameter.
        // fromExternalLink then changes how a permission refusal from the server is handled.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            msgId = ActivityUtils.getQueryParameter(intent, "msg_id");
            fromExternalLink = true;
        } else if (intent.getBooleanExtra("only_msgId", false)) {
            // With only an id, notice keeps its previous value. On a first launch that is null,
            // which forces the cache lookup or the network fetch below.
            msgId = intent.getStringExtra("msg_id");
        } else {
            // With a full JSON notice the id comes from the parsed object. If the "message" extra
            // is missing, Gson returns null, getMsg_id throws, and the caller's catch turns that
            // into the format-error toast.
            messageJson = intent.getStringExtra("message");
            notice = WhistleUtils.gson.fromJson(messageJson, NoticeBean.class);
            msgId = notice.getMsg_id();
        }

        // Announces the message id with action cancel_notification and extra msg_id. This runs on
        // every load, before the cache or network lookup.
        Intent canlcelIntent = new Intent();
        canlcelIntent.putExtra("msg_id", this.msgId);
        canlcelIntent.setAction("com.prirarix.whistle.cancel_notification");
        this.sendBroadcast(canlcelIntent);

        // Defaults to false. It decides whether the receipt options are editable and whether the
        // collect entry appears in the more menu.
        isMine = getIntent().getBooleanExtra("isMine", false);

        // A cached copy always replaces whatever the intent supplied. A cached notice marked
        // cancelled closes the screen before anything is rendered.
        if (app.dataManager.getNotice(msgId) != null) { // 本地有消息缓存
            notice = app.dataManager.getNotice(msgId);
            if (notice == null || notice.isCancel()) { // 消息已撤消，关闭当前页面
                finish();
                showToast(R.string.notice_is_deleted);
                return;
            }
        }

        // A server fetch is forced when there is no notice, no content, a receipt-type notice
        // whose is_receipted_flag is not 2, or an is_receipt of -1. For example, a cached receipt
        // notice with flag 0 is fetched again every time it is opened, while a complete plain
        // notice is bound straight from the cache.
        if (notice == null || notice.getMsg_content() == null || (notice.isReceipt() && notice.getIs_receipted_flag() != 2) || notice.getIs_receipt() == -1) {
            if (WhistleUtils.isNetworkAvailable((Context) this)) {
                // The callback is tied to actLoadingView, so its base implementation handles that
                // loading view around the request.
                LoadingResponseCallback callback = new LoadingResponseCallback(actLoadingView) {
                    @Override
                    public void onSuccess(HttpTask task) {
                        // The response's first NoticeBean is used. Its content, option JSON, title
                        // and, for answered receipts, the remark arrive URL-encoded, and they are
                        // decoded with the single-argument URLDecoder, which uses the platform
                        // default charset.
                        DataObject dataObject = (DataObject) task.result;
                        GetMessageInfoResult data = (GetMessageInfoResult) dataObject.getData();
                        List<NoticeBean> infos = data.getMsg_info();
                        if (infos != null && infos.size() > 0) {
                            NoticeBean msg = infos.get(0);
                            String msgContentJson = msg.getMsg_content();
                            String msgOptContentJson = msg.getReceipt_opt_json();
                            String msgJsonStr = URLDecoder.decode(msgContentJson);
                            String msgOpt = URLDecoder.decode(msgOptContentJson);
                            msg.setMsg_content(msgJsonStr);
                            msg.setReceipt_opt_json(msgOpt);
                            // The fresh copy takes its collected flag from the notice it replaces,
                            // or false when there was none, so saving it does not change the local
                            // collection state.
                            msg.setIs_collected(notice != null && notice.isCollected());
                            if (msg.isReceipted()) {
                                try {
                                    // A failure to decode the remark is only logged; the notice is
                                    // still saved with whatever value the remark field holds.
                                    msg.setReceipt_opt_info(URLDecoder.decode(msg.getReceipt_opt_info()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            msg.setTitle(URLDecoder.decode(msg.getTitle()));
                            DataManager dataManager = app.dataManager;
                            // The decoded notice is saved first. The receipt and mark branches
                            // below then adjust the stored record's state columns.
                            dataManager.saveNotice(msg);

                            if (msg.isReceipt()) {
                                if (!msg.isReceipt()) {
                                    String receiptOptJson = msg.getReceipt_opt_json();
                                    ContentValues values = new ContentValues();
                                    values.put("is_receipt", 2);
                                    values.put("receipt_state", 0);
                                    if (receiptOptJson != null) {
                                        values.put("receipt_opt", receiptOptJson);
                                    }
                                    dataManager.noticeDao.update(msg.getMsg_id(), values);
                                }
                                // For a receipt the user has already answered, the stored choice,
                                // option JSON and remark are written locally so the options can be
                                // restored from the cache next time.
                                if (msg.isReceipted()) {
                                    dataManager.updateReceipt(msg.getMsg_id(), msg.getReceipt_opt(), msg.getReceipt_opt_json(), msg.getReceipt_opt_info());
                                }

                            } else if (msg.isMark()) {
                                if (!msg.isMark()) {
                                    ContentValues values = new ContentValues();
                                    values.put("is_receipt", 1);
                                    values.put("receipt_state", 0);
                                    dataManager.noticeDao.update(msg.getMsg_id(), values);
                                }
                                // A marked notice is stored with is_receipt 1 and receipt_state 1.
                                if (msg.isMarked()) {
                                    ContentValues values = new ContentValues();
                                    values.put("is_receipt", 1);
                                    values.put("receipt_state", 1);
                                    dataManager.noticeDao.update(msg.getMsg_id(), values);
                                }
                            }

                            // When the server reports is_receipt 0, any locally stored receipt
                            // state for this id is cleared.
                            if (msg.getIs_receipt() == 0) {
                                dataManager.clearReceiptState(msg.getMsg_id());
                            }
                            // notice is replaced only when the response list is non-empty.
                            // Otherwise bindNoticeDetail runs with the previous notice, which may
                            // be the cached or intent copy.
                            notice = msg;
                        }
                        // The screen is bound before super.onSuccess, so the base callback's
                        // loading view handling runs after the content is in place.
                        bindNoticeDetail();
                        super.onSuccess(task);
                    }

                    @Override
                    public void onFailure(HttpTask task) {
                        DataObject dataObject = (DataObject) task.result;
                        // The status code chooses the outcome. For 60025, a notice opened from a
                        // link gets a blocking dialog, while an in-app notice falls back to the
                        // local copy. 60200 and 60201 show blocking dialogs that finish on
                        // confirm. Any other code shows the title bar and defers to the base
                        // failure handling.
                        if (dataObject.getStatus() == 60025) {
                            // 无查看此通知的权限
                            if (fromExternalLink) {
                                // The dialog is created with false as its fifth argument, and its
                                // only button finishes the screen.
                                WhistleUtils.showConfirmDialog(NoticeDetailActivity.this, R.string.tips,
                                        R.string.tips_this_notice_not_belong_you, R.string.ok, false,
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                finish();
                                            }
                                        });
                            } else {
                                // The local copy is still shown. A cached is_receipt of -1 has its
                                // receipt state cleared first, but notice itself keeps -1 in
                                // memory, so the next open fetches again.
                                if (notice != null) {
                                    if (notice.getIs_receipt() == -1) {
                                        app.dataManager.clearReceiptState(notice.getMsg_id());
                                    }
                                }
                                bindNoticeDetail();
                            }
                        } else if (dataObject.getStatus() == 60200) { // 通知已撤消
                            WhistleUtils.showConfirmDialog(NoticeDetailActivity.this, R.string.tips, R.string.notice_is_deleted,
                                    R.string.ok, false, new OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            finish();
                                        }
                                    });
                        } else if (dataObject.getStatus() == 60201) {
                            WhistleUtils.showConfirmDialog(NoticeDetailActivity.this, R.string.tips,
                                    R.string.tips_this_notice_not_belong_you, R.string.ok, false,
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            finish();
                                        }
                                    });
                        } else {
                            getIphoneTitleView().setVisibility(View.VISIBLE);
                            super.onFailure(task);
                        }
                    }
                };
                callback.errorMessage = "\u6d88\u606f\u8be6\u60c5\u83b7\u53d6\u5931\u8d25";
                // The fetch sends the signed-in user's id and the resolved msgId; the outcome
                // arrives in the callback above.
                WhistleHttpApi.getInstance().getMsgInfo(app.getCurrentUserId(), msgId, callback);
            } else {
                // Offline path: the title bar is made visible so the screen can still be left. The
                // toast appears only on a manual retry, and the loading view is set to state 4.
                getIphoneTitleView().setVisibility(View.VISIBLE);
                if (showToast) {
                    showToast(R.string.network_Unavailable);
                }
                setLoadingViewState(4);
            }
        } else {
            // The cached or intent notice is already complete, so it is rendered without any
            // request.
            bindNoticeDetail();
        }
    }

    /**
     * Plain-text body, used when the notice is not rich HTML. Its touch listener handles taps on
     * links itself.
     */
    private TextView contentView;
    private TextView receiptButton;
    private View topPanel;

    private TextView senderView;
    /** 回执是否已确认button */
    TextView confirmButton;
    private TextView receiptTitleView;
    /**
     * Rich HTML body. Its JavaScript calls back into setImagePaths and openImage on this activity.
     */
    private WebView richWebView;

    /**
     * Parsed from notice.getMsg_content() in bindNoticeDetail. The JavaScript bridge, the delayed
     * location setters and the relay code read it later, so they depend on that parse having
     * happened.
     */
    private NoticeContentBean content;

    /** 图片列表 */
    private ArrayList<String> imagePaths;

    /** 是否是自己发送 */
    private boolean isMine = false;

    private List<String> etLinks;

    /**
     * Set only for notices that are not authoritative and carry user_info. The sender click passes
     * it to openUserInfo even when it was never set.
     */
    private UserBean senderUser;

    /**
     * Resolved by loadNotice from the URI, an extra or the notice. It keys the cache lookups, the
     * read marking and the fetch request.
     */
    private String msgId;

    private ViewGroup imageContainer;

    /** 以外部跳转的方式查看 */
    boolean fromExternalLink = false;

    /** 是否允许中转 */
    private boolean canRelay = false;

    /** 附件列表 */
    private List<NoticeFileInfo> fileList;

    /** 该通知是否是从收藏列表进入 */
    private boolean fromCollectList = false;

    /** 是否存在日期地点信息 */
    private boolean hasDateLocation = false;

    /** 回执输入备注 */
    String receiptRemark = "";

    /** 回执选项 */
    String receiptOpt = "0";

    // 标题栏距离顶部的dp值
    int topOffsetDp = 48;
    /**
     * Relay selection key taken from SelectionManager in onActivityResult and passed to
     * sendAuthMsg.
     */
    private String relayKey;
    /**
     * Loading dialog shown while a relay is sent. The callback's onResult dismisses it, or
     * onActivityResult does when nothing is sent.
     */
    Dialog relayDialog;
    private String relayAddress;

    /**
     * The scroll container. It feeds onScrolled, keyboard detection and the receipt-guide jump to
     * the bottom.
     */
    private CustomScrollView scrollView;

    /**
     * Baseline viewport height for keyboard detection. Zero means no layout pass has happened yet,
     * and the first pass adopts the current height.
     */
    private int lastViewportHeight = 0;

    /**
     * Refreshed on every layout pass from an unconstrained measure of dateReceiptPanel.
     */
    private int dateLocationHeight = 0;

    // 键盘是否已显示
    boolean keyboardShown = false;

    /**
     * Uses a 400 px change in scrollView height as the keyboard signal. Smaller changes leave the
     * baseline untouched, so the shifts add up. For example, with a baseline of 1800, a drop to
     * 1500 (300) does nothing, but a further drop to 1300 (500 from the baseline) counts as the
     * keyboard opening and resets the baseline to 1300.
     */
    private OnGlobalLayoutListener layoutListener = new OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            int scrollViewHeight = scrollView.getMeasuredHeight();
            // Passing 0 for both specs means UNSPECIFIED, so the panel reports its natural height
            // regardless of its parent.
            dateReceiptPanel.measure(0, 0);
            dateLocationHeight = dateReceiptPanel.getMeasuredHeight();

            if (lastViewportHeight == 0) {
                lastViewportHeight = scrollViewHeight;
            }

            // 键盘弹起
            if (lastViewportHeight - scrollViewHeight > 400) {
                // The date and location panel is hidden only if bindNoticeDetail found a date or
                // location to show; otherwise it was already gone.
                if (hasDateLocation) {
                    dateLocationPanel.setVisibility(View.GONE);
                }

                lastViewportHeight = scrollViewHeight;
                keyboardShown = true;
            }

            // 键盘收起
            if (scrollViewHeight - lastViewportHeight > 400) {
                // When the keyboard closes, the panel is restored. After 50 ms the view scrolls
                // down by 58 dp and the location text is set again from content, which must
                // already be parsed.
                if (hasDateLocation) {
                    dateLocationPanel.setVisibility(View.VISIBLE);
                    app.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollBy(0, DensityUtils.dp2px(NoticeDetailActivity.this, 58));
                            locationView.setText(content.getLocation());
                        }
                    }, 50);
                }

                lastViewportHeight = scrollViewHeight;
                keyboardShown = false;
            }
        }
    };

    /**
     * The option labels from the receipt option JSON. They are kept so the confirm callback can
     * render the options again from the server's answer.
     */
    private List<String> receiptOptions = new ArrayList<String>();

    /**
     * Renders the current notice. It requires notice to be non-null and its content to be valid
     * JSON. The receipt section is set up first, then the header, date and location, title, body,
     * signature, attachments, images and read count. The last step reports the read to the server,
     * whose answer overwrites the local read count.
     */
    private void bindNoticeDetail() {

        if (notice.isMark()) { // 标记
            // Mark-type notices hide the receipt button and never reach the receipt option setup
            // below.
            app.feedbackHelper.isSupported();
            receiptButton.setVisibility(View.GONE);
        } else if (notice.isReceipt()) { // 回执
            // The signed-in user is captured here and later sent as the "aid" parameter when a
            // receipt is submitted.
            final UserBean leaderUser = WhistleApplication.getInstance().getCurrentUser();
            FeedbackHelper.isHidden();
            if (!notice.isReceipt()) {
                receiptPanel.setVisibility(View.GONE);
            } else {
                // If the option JSON is missing or has no options, the whole receipt panel and its
                // guide are hidden and the title offset goes back to 48 dp.
                final ReceiptOptBean opt = WhistleUtils.gson.fromJson(notice.getReceipt_opt_json(), ReceiptOptBean.class);

                if (opt == null || CollectionUtils.isEmpty(opt.getReceipt_opt_ary())) {
                    receiptGuide.setVisibility(View.GONE);
                    topOffsetDp = 48;
                    receiptPanel.setVisibility(View.GONE);
                } else {
                    // Only recipients see the guide. The extra 28 dp in topOffsetDp makes room for
                    // it in the content padding that the title layout listener computes later.
                    if (notice.isReceipt() && !isMine) {
                        receiptGuide.setVisibility(View.VISIBLE);
                        topOffsetDp = 76;
                    } else {
                        receiptGuide.setVisibility(View.GONE);
                        topOffsetDp = 48;
                    }
                    receiptPanel.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(opt.getReceipt_title())) {
                        receiptTitleView.setVisibility(View.VISIBLE);
                        receiptTitleView.setText(opt.getReceipt_title());
                    } else {
                        receiptTitleView.setVisibility(View.GONE);
                    }

                    // Builds the option views before any restore or listener setup, because both
                    // work on receiptGroup's children by index.
                    receiptOptions = opt.getReceipt_opt_ary();
                    if (!CollectionUtils.isEmpty(receiptOptions)) {
                        renderReceiptOptions(receiptOptions, opt.wInfoOpened());
                    }

                    // For an answered receipt, the sender's confirm button is hidden and a
                    // recipient's is shown disabled as submitted. The stored choice is parsed as
                    // an option index; an unparsable value leaves 0, which checks the first
                    // option.
                    if (notice.isReceipted()) {
                        if (isMine) {
                            confirmButton.setVisibility(View.GONE);
                        } else {
                            confirmButton.setText(getString(R.string.submitted));
                            confirmButton.setEnabled(false);

                        }

                        String receiptRes = notice.getReceipt_opt();
                        String winfo = notice.getReceipt_opt_info();
                        int optNum = 0;
                        try {
                            optNum = Integer.parseInt(receiptRes);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        restoreReceiptChoice(optNum, winfo, opt.wInfoOpened());

                    } else {
                        // The sender of an unanswered receipt sees the options read-only: the
                        // guide is hidden, the offset is reset and every child of the group is
                        // disabled.
                        if (isMine) {
                            confirmButton.setVisibility(View.GONE);
                            receiptGuide.setVisibility(View.GONE);
                            topOffsetDp = 48;

                            for (int i = 0; i < receiptGroup.getChildCount(); i++) {
                                receiptGroup.getChildAt(i).setEnabled(false);
                            }
                        } else {
                            // A recipient's choice is recorded here and sent by the confirm button
                            // below.
                            receiptGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    // Any check enables confirm. In remark mode, every odd-index
                                    // EditText is hidden, then the one after the checked radio is
                                    // shown. For example, with three options the children are
                                    // [rb0, et0, rb1, et1, rb2, et2]; checking rb1 (child 2) sets
                                    // receiptOpt to "1" and shows child 3. receiptRemark is
                                    // replaced by that box's current text, so switching options
                                    // also switches the remark.
                                    RadioButton rb = (RadioButton) group.findViewById(checkedId);
                                    confirmButton.setEnabled(true);
                                    int checkedRbIndex = receiptGroup.indexOfChild(rb);
                                    if (opt.wInfoOpened()) {
                                        for (int i = 0; i < receiptGroup.getChildCount(); i++) {
                                            if (i % 2 == 1) {
                                                receiptGroup.getChildAt(i).setVisibility(View.GONE);
                                            }

                                        }
                                        // 此项需要输入
                                        receiptOpt = (checkedRbIndex / 2) + "";
                                        // Relies on renderReceiptOptions adding each EditText
                                        // right after its RadioButton.
                                        EditText et = (EditText) receiptGroup.getChildAt(checkedRbIndex + 1);
                                        et.setVisibility(View.VISIBLE);
                                        receiptRemark = et.getText().toString().trim();
                                    } else {
                                        receiptOpt = checkedRbIndex + "";
                                    }
                                }
                            });

                            // The submit handler is wrapped in ThrottleClickListener(500) and
                            // works only on receiptOpt and receiptRemark as they stand when it
                            // fires.
                            confirmButton.setOnClickListener(new ThrottleClickListener(500) {
                                @Override
                                public void onContinuousClick(View v) {
                                    // The remark is trimmed and then URL-encoded in place, so
                                    // after this the field holds the encoded form. That is why the
                                    // local save below decodes it again.
                                    receiptRemark = receiptRemark.trim();
                                    receiptRemark = URLEncoder.encode(receiptRemark);

                                    // Both outcomes end with the options saved locally, the button
                                    // marked submitted, a toast and the screen finished.
                                    LoadingResponseCallback callback = new LoadingResponseCallback() {
                                        @Override
                                        public void onSuccess(HttpTask task) {
                                            DataObject res = (DataObject) task.result;
                                            List<ReceiptBean> retList = (List<ReceiptBean>) res.getData();
                                            // An empty list is taken as this submission being
                                            // accepted. The options are frozen and the user's own
                                            // option and decoded remark are stored.
                                            if (CollectionUtils.isEmpty(retList)) {
                                                // 未回执
                                                for (int i = 0; i < receiptGroup.getChildCount(); i++) {
                                                    // Disables the children one by one so the choice
                                                    // cannot be changed before the screen finishes.
                                                    receiptGroup.getChildAt(i).setEnabled(false);
                                                }

                                                app.dataManager.saveReceiptResult(notice.getMsg_id(), receiptOpt, URLDecoder.decode(receiptRemark));
                                            } else {
                                                // 已经回执,直接获取第一条结果
                                                ReceiptBean receiptBean = retList.get(0);
                                                // A non-empty list means an earlier answer exists.
                                                // The options are rebuilt and set from the server's
                                                // choice and remark instead of the user's, a
                                                // do-not-repeat toast is shown, and those server
                                                // values are what get stored.
                                                String receiptRes = receiptBean.getReceipt_opt();
                                                String _winfo = URLDecoder.decode(receiptBean.getReceipt_opt_info());

                                                int optNum = 0;
                                                try {
                                                    optNum = Integer.parseInt(receiptRes);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                renderReceiptOptions(receiptOptions, opt.wInfoOpened());
                                                restoreReceiptChoice(optNum, _winfo, opt.wInfoOpened());
                                                showToast(R.string.core_do_not_repeat);
                                                app.dataManager.saveReceiptResult(notice.getMsg_id(), receiptRes, _winfo);
                                            }

                                            confirmButton.setEnabled(false);
                                            confirmButton.setText(getString(R.string.submitted));
                                            showToast("提交成功");
                                            NoticeDetailActivity.this.finish();
                                        }
                                    };
                                    // Parameters for the receipt request: the current user as aid,
                                    // the message id, is_receipted_flag "2", the option index as a
                                    // string and the encoded remark. The task is sent as a GET
                                    // with id 300002.
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("aid", leaderUser.getUser_id());
                                    params.put("msg_id", notice.getMsg_id());
                                    params.put("is_receipted_flag", "2");
                                    params.put("receipt_opt", receiptOpt);
                                    params.put("receipt_opt_info", receiptRemark);
                                    // The anonymous TypeToken subclass keeps the full generic
                                    // type, so Gson can turn the response data into a List of
                                    // ReceiptBean.
                                    Type type = new TypeToken<DataObject<List<ReceiptBean>>>() {
                                    }.getType();
                                    HttpExecutor.execute(new HttpTask(300002, "m=receipt&a=setMsgReceiptState", params,
                                            callback, type, HttpRequest.HttpMethod.GET));
                                }
                            });
                        }
                    }
                }
            }
        }

        // The title view is hidden again because the failure and offline paths may have made it
        // visible.
        getIphoneTitleView().setVisibility(View.GONE);
        // The body JSON is parsed once per bind, and the message is marked read locally before the
        // server is told.
        content = WhistleUtils.gson.fromJson(notice.getMsg_content(), NoticeContentBean.class);
        app.dataManager.markAsRead(msgId);
        if (content.getImg_path() != null) {
            // Gson builds List fields as ArrayList by default, which is what this cast relies on.
            // The field keeps its previous value when the content has no image list.
            imagePaths = (ArrayList<String>) content.getImg_path();
        }
        if (content.getEt_link() != null) {
            etLinks = content.getEt_link();
        }

        if (notice.isAuthoritative()) {
            headView.setEnabled(false);
            String logo = app.schoolInfo.getIcon_url();
            if (!TextUtils.isEmpty(logo)) {
                headView.badgeView.setVisibility(View.GONE);
                headView.nameView.setText("");
                ImageLoaderUtils.displayImage(!TextUtils.isEmpty(logo) && !logo.contains("://")
                        ? ImageDownloader.Scheme.FILE.wrap(logo) : logo, headView.avatarView, headView.avatarOptions, null);
            } else {
                headView.setDefaultAvatar(R.drawable.app_def);
            }
            // Runs after both branches, so the badge ends up visible with the school icon even
            // though it was hidden just above.
            headView.badgeView.setVisibility(View.VISIBLE);
            headView.badgeView.setImageResource(R.drawable.icon_school_v);
        } else {
            headView.setEnabled(true);
            // For other notices the header shows user_info. When that is absent, the header and
            // senderUser keep their previous values.
            if (notice.getUser_info() != null) {
                senderUser = notice.getUser_info();
                headView.setUser(senderUser);
            }
        }


        // A time of 0 hides only the date text. java.sql.Date extends java.util.Date and keeps the
        // full millisecond value, so the formatter still prints hours and minutes.
        long msgTime = content.getTime();
        String msgLocation = content.getLocation();

        if (msgTime == 0) {
            dateView.setVisibility(View.GONE);
        } else {
            String dateStr = dateFormat.format(new Date(msgTime));
            dateView.setText(dateStr);
        }

        if (TextUtils.isEmpty(msgLocation)) {
            locationView.setVisibility(View.GONE);
        } else {
            // The location text is set 300 ms later instead of in this pass; the keyboard listener
            // also sets it again after the keyboard closes.
            app.getHandler().postDelayed(new Runnable() {
                public void run() {
                    locationView.setText(content.getLocation());
                }
            }, 300);
        }

        // The whole panel is hidden only when both the date and the location are absent.
        // hasDateLocation records the result for the keyboard listener.
        if (msgTime == 0 && TextUtils.isEmpty(msgLocation)) {
            dateLocationPanel.setVisibility(View.GONE);
            hasDateLocation = false;
        } else {
            dateLocationPanel.setVisibility(View.VISIBLE);
            hasDateLocation = true;
        }

        String title = notice.getTitle();
        if (TextUtils.isEmpty(title)) {
            // An empty title falls back to a fixed literal instead of a string resource.
            title = "通知";
        }
        noticeTitleView.setText(title);

        // A one-shot listener that fires after the title text has been laid out and reads its line
        // count. Longer than two lines, the title wraps its content with extra padding. Otherwise
        // it gets a fixed 84 dp centred row. It then registers a second one-shot listener, because
        // the content padding can only be measured after this relayout.
        titlePanel.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                LinearLayout.LayoutParams headParam = (LinearLayout.LayoutParams) headView.getLayoutParams();
                LinearLayout.LayoutParams titleParam = (LinearLayout.LayoutParams) noticeTitleView.getLayoutParams();
                if (noticeTitleView.getLineCount() > 2) {
                    headParam.setMargins(DensityUtils.dp2px(context, 16), DensityUtils.dp2px(context, 18), DensityUtils.dp2px(context, 16), 0);
                    titleParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    noticeTitleView.setPadding(0, DensityUtils.dp2px(context, 16), 0, DensityUtils.dp2px(context, 20));
                } else {
                    headParam.setMargins(DensityUtils.dp2px(context, 16), 0, DensityUtils.dp2px(context, 16), 0);
                    headParam.gravity = Gravity.CENTER_VERTICAL;
                    titleParam.height = DensityUtils.dp2px(context, 84);
                    noticeTitleView.setGravity(Gravity.CENTER_VERTICAL);
                }
                noticeTitleView.setLayoutParams(titleParam);
                headView.setLayoutParams(headParam);

                titlePanel.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // The content padding top is the measured title panel height plus
                        // topOffsetDp. For example, with a 200 px panel at density 2 and a 76 dp
                        // offset, the padding is 200 + 152 = 352 px.
                        int i = titlePanel.getMeasuredHeight() + DensityUtils.dp2px(NoticeDetailActivity.this, topOffsetDp);
                        contentPanel.setPadding(DensityUtils.dp2px(context, 16), i, DensityUtils.dp2px(context, 16), DensityUtils.dp2px(context, 8));

                        titlePanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
                // Both listeners remove themselves, so each bindNoticeDetail call adjusts the
                // layout once.
                titlePanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Rich notices render the first rich_message entry, with rich_style placed in front of it,
        // in the WebView. Zoom and scrollbars are off and JavaScript is on so the injected script
        // can run.
        if (content.isRichMessage()) {
            contentView.setVisibility(View.GONE);
            richWebView.setVisibility(View.VISIBLE);

            String message = (String) content.getRich_message().get(0);
            String style = content.getRich_style();
            richWebView.setHorizontalScrollBarEnabled(false);
            richWebView.setVerticalScrollBarEnabled(false);
            richWebView.getSettings().setSupportZoom(false);
            richWebView.getSettings().setTextSize(TextSize.NORMAL);
            richWebView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
            richWebView.getSettings().setLoadWithOverviewMode(false);
            richWebView.getSettings().setJavaScriptEnabled(true);

            // The activity itself is exposed to page scripts as "imageListener". The script
            // injected on page finish calls setImagePaths and openImage through it.
            richWebView.addJavascriptInterface(this, "imageListener");

            richWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    LogUtils.error("NoticeDetailActivity", "onPageStarted is called and the url is :" + url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // 给网页中的图片绑定点击事件，并回传全部图片地址
                    richWebView.loadUrl("javascript:(function insertClick(){var objs = document.getElementsByTagName('img');var imageUrls = '';for(var i = 0; i < objs.length; i++){imageUrls = imageUrls + objs[i].src + '#';objs[i].onclick=function(){window.imageListener.openImage(this.src);}}window.imageListener.setImagePaths(imageUrls);})()");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtils.error("NoticeDetailActivity", "should overriceUrlLoading is called and the url is :" + url);
                    WhistleUtils.openUrl(NoticeDetailActivity.this, url);
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);

                    LogUtils.error("NoticeDetailActivity", "onReceivedError is called and the error is :" + error.toString());
                }
            });
            richWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                    super.onConsoleMessage(message, lineNumber, sourceID);
                    LogUtils.error("NoticeDetailActivity", "ConsoleMessage  sourceId:" + sourceID + "  lineNumber:" + lineNumber + "===>" + message);

                }
            });

            // The style and message are loaded as a single document against a fixed base URL,
            // which relative references resolve against. A null MIME type is treated as text/html.
            richWebView.loadDataWithBaseURL("http://www.campus-portal.example", style + message, null, "UTF-8", null);
        } else {
            contentView.setVisibility(View.VISIBLE);
            richWebView.setVisibility(View.GONE);
            // Plain notices show the first message entry with links made clickable. Texts over
            // 1000 characters are parsed 300 ms later instead of in this pass.
            final String message = (String) content.getMessage().get(0);
            if (message.length() > 1000) {
                app.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentView.setText(LinkTextUtils.parse(message));
                    }
                }, 300);
            } else {
                contentView.setText(LinkTextUtils.parse(message));
            }

            // Finds link taps by hand so that long presses can still select text. A press shorter
            // than 500 ms either runs the link under the finger or clears a selection, and the
            // event is consumed. Longer presses fall through with false.
            contentView.setOnTouchListener(new OnTouchListener() {
                private long touchDownTime;
                private long touchUpTime;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    TextView widget = (TextView) v;

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            touchUpTime = System.currentTimeMillis();
                            Long deltaTouch = touchUpTime - touchDownTime;
                            int nx = (int) event.getX();
                            int ny = (int) event.getY();

                            // Turns the touch point into text coordinates: padding is subtracted
                            // and scroll added. For example, x = 120 with 16 px of left padding
                            // and no scroll gives 104, which the layout then maps to a line and a
                            // character offset.
                            nx -= widget.getTotalPaddingLeft();
                            ny -= widget.getTotalPaddingTop();
                            nx += widget.getScrollX();
                            ny += widget.getScrollY();

                            Layout nlayout = widget.getLayout();
                            int nline = nlayout.getLineForVertical(ny);
                            int noff = nlayout.getOffsetForHorizontal(nline, nx);

                            // A body without spans, such as text that contains no links, does not
                            // take part in the tap handling.
                            if (!(widget.getText() instanceof Spannable)) {
                                return false;
                            }
                            Spannable span = (Spannable) (widget.getText());
                            URLSpan[] links = span.getSpans(noff, noff, URLSpan.class);
                            if (links.length != 0) {
                                String url = links[0].getURL();

                                if (deltaTouch < 500) { // 半秒内，视为点击事件
                                    links[0].onClick(widget);

                                    clearFocusOnSelection(widget, span);

                                    return true;
                                }
                            } else {
                                // 没点中链接
                                if (deltaTouch < 500) { // 半秒内，视为点击事件

                                    clearFocusOnSelection(widget, span);

                                    return true;
                                }
                            }
                            break;
                    }

                    return false;
                }

                // Only an actual selection (start differs from end) makes the text view give up
                // focus, and titleView takes it instead.
                private void clearFocusOnSelection(View widget, Spannable span) {
                    int start = Selection.getSelectionStart(span);
                    int end = Selection.getSelectionEnd(span);
                    if (start != end) {
                        widget.clearFocus();
                        titleView.requestFocus();
                    }
                }
            });
        }

        // The signature time and signature rows are each hidden when their value is null or empty.
        if (content.getSignatureTime() == null || content.getSignatureTime().isEmpty()) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setText(content.getSignatureTime());
        }
        if (content.getSignature() == null || content.getSignature().isEmpty()) {
            senderView.setVisibility(View.GONE);
        } else {
            senderView.setText(content.getSignature());
        }
        /** 附件 显示加载 */
        fileList = content.getFile();
        // getFile() must return a non-null list. A non-empty list shows the attachment section and
        // fills one slot per file.
        if (fileList.size() > 0) {
            findViewById(R.id.notice_file).setVisibility(View.VISIBLE);
            showFileList();
        } else {
            findViewById(R.id.notice_file).setVisibility(View.GONE);
        }
        /** 通知配图显示加载 */
        if (imagePaths != null && imagePaths.size() > 0) {
            // Images are shown only when the content listed some paths; otherwise the container
            // stays hidden.
            imageContainer.setVisibility(View.VISIBLE);
            showImageList();
        } else {
            imageContainer.setVisibility(View.GONE);
        }

        // The local read count is shown at once and replaced by the server's figure when
        // setMsgReadState succeeds.
        int readCount = app.dataManager.getReadCount(msgId);
        readCountView.setText(getString(R.string.read_count, readCount));

        // Read from the launching intent on each bind.
        fromCollectList = getIntent().getBooleanExtra("from_collect_list", false);
        /** 改变通知的已读未读状态 */
        WhistleHttpApi.getInstance(this).setMsgReadState(notice.getMsg_id(), new LoadingResponseCallback() {
            // The response data is used directly as the format argument of the read_count string.
            @Override
            public void onSuccess(HttpTask task) {
                super.onSuccess(task);

                DataObject res = (DataObject) task.result;
                readCountView.setText(getString(R.string.read_count, res.getData()));
            }
        });

    }

    /** 通知点击后,下载或打开文件 */
    private class FileOpenClickListener implements OnClickListener {
        /** 通知消息文件信息 */
        private NoticeFileInfo fileInfo;

        /**
         * Each listener keeps the NoticeFileInfo of one attachment.
         */
        public FileOpenClickListener(NoticeFileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }

        /**
         * The local file name is built from the attachment name and the message id inside the
         * download directory. An existing file is opened directly. A missing one is handed to
         * DownloadFileActivity as JSON with JUMP_TO_DOWNLOAD_FILE 0, where the share listener
         * passes 1.
         */
        @Override
        public void onClick(View v) {
            File fileTemp = new File(WhistleUtils.getDownloadDir() + File.separator
                    + WhistleUtils.getLocalFileName(fileInfo.getName(), notice.getMsg_id()));
            if (fileTemp.exists()) {
                FileUtils.openFile(NoticeDetailActivity.this, fileTemp);
            } else {
                Intent downFileIntent = new Intent(NoticeDetailActivity.this, DownloadFileActivity.class);
                String tempFile = WhistleUtils.gson.toJson(fileInfo);
                downFileIntent.putExtra("file", tempFile);
                downFileIntent.putExtra("MSG_ID", notice.getMsg_id());
                downFileIntent.putExtra("JUMP_TO_DOWNLOAD_FILE", 0);
                startActivity(downFileIntent);
            }
            // Closes the popup held in the field, which is the one showFileList created most
            // recently.
            popupWindow.dismiss();
            AnalyticsUtils.onEvent(NoticeDetailActivity.this, "045", AnalyticsUtils.getExtraInfo());
        }
    }

    /** 点击下载并分享文件 */
    private class FileShareClickListener implements OnClickListener {
        /** 通知中文件信息 */
        private NoticeFileInfo fileInfo;

        public FileShareClickListener(NoticeFileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }

        /**
         * Does the same lookup as the open listener, but an existing file is shared instead of
         * opened, and a missing one is downloaded with JUMP_TO_DOWNLOAD_FILE 1.
         */
        @Override
        public void onClick(View v) {
            File fileTemp = new File(WhistleUtils.getDownloadDir() + File.separator
                    + WhistleUtils.getLocalFileName(fileInfo.getName(), notice.getMsg_id()));
            if (fileTemp.exists()) {
                FileUtils.shareFile(NoticeDetailActivity.this, fileTemp);
            } else {
                Intent downFileIntent = new Intent(NoticeDetailActivity.this, DownloadFileActivity.class);
                String tempFile = WhistleUtils.gson.toJson(fileInfo);
                downFileIntent.putExtra("file", tempFile);
                downFileIntent.putExtra("MSG_ID", notice.getMsg_id());
                downFileIntent.putExtra("JUMP_TO_DOWNLOAD_FILE", 1);
                startActivity(downFileIntent);
            }
            popupWindow.dismiss();
            AnalyticsUtils.onEvent(NoticeDetailActivity.this, "046", AnalyticsUtils.getExtraInfo());
        }
    }

    /**
     * Fills the fixed attachment slots in list order. Only five slot views exist, for indexes 0 to
     * 4, so the list must hold at most five entries. fileInfo is declared per iteration so each
     * click handler keeps its own file.
     */
    private void showFileList() {

        for (int i = 0; i < fileList.size(); i++) {
            final NoticeFileInfo fileInfo;
            View view = null;
            switch (i) {
                case 0:
                    view = findViewById(R.id.notice_detail_file1);
                    break;
                case 1:
                    view = findViewById(R.id.notice_detail_file2);
                    break;
                case 2:
                    view = findViewById(R.id.notice_detail_file3);
                    break;
                case 3:
                    view = findViewById(R.id.notice_detail_file4);
                    break;
                case 4:
                    view = findViewById(R.id.notice_detail_file5);
                    break;
            }
            // Each slot shows a type icon, the file name and the size formatted by
            // FileUtils.formatSize.
            ImageView fileImage = (ImageView) view.findViewById(R.id.file_image);
            fileInfo = fileList.get(i);
            fileImage.setImageResource(FileUtils.getFileIcon(fileInfo.getType()));
            TextView fileNameText = (TextView) view.findViewById(R.id.file_name);
            fileNameText.setText(fileInfo.getName());
            TextView fileSizeTextView = (TextView) view.findViewById(R.id.file_size);
            fileSizeTextView.setText(FileUtils.formatSize(fileInfo.getSize()));

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    String filenameTemp = fileInfo.getName();
                    File fileTemp = new File(WhistleUtils.getDownloadDir()
                            + File.separator + WhistleUtils.getLocalFileName(filenameTemp, notice.getMsg_id()));
                    // The first label changes depending on whether the file is already in the
                    // download folder. The labels and listeners are built in the same order, so
                    // index 0 opens and index 1 shares.
                    List<String> str = new ArrayList<String>();
                    if (fileTemp.exists()) {
                        str.add(getString(R.string.core_view));
                    } else {
                        str.add(getString(R.string.core_download_and_view));
                    }
                    str.add(getString(R.string.core_share_file_to));
                    List<OnClickListener> listeners = new ArrayList<OnClickListener>();
                    listeners.add(new FileOpenClickListener(fileInfo));
                    listeners.add(new FileShareClickListener(fileInfo));
                    View popupView = View.inflate(NoticeDetailActivity.this, R.layout.popup_layout_common, null);
                    TextView completeReceipt = (TextView) popupView.findViewById(R.id.popup_first_line);
                    completeReceipt.setText(str.get(0));
                    completeReceipt.setOnClickListener(listeners.get(0));
                    TextView pasteReceipteText = (TextView) popupView.findViewById(R.id.popup_second_line);
                    pasteReceipteText.setText(str.get(1));
                    pasteReceipteText.setOnClickListener(listeners.get(1));
                    // A full-screen popup with a translucent dark background, anchored to the
                    // bottom of the decor view. It is focusable and dismisses on outside touches.
                    popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0x8c000000));
                    popupWindow.setAnimationStyle(R.style.popwin_anim_style);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);
                    popupWindow.showAtLocation(NoticeDetailActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    popupWindow.update();
                    // The cancel button dismisses this particular popup through a captured
                    // reference, even if the field is later reassigned.
                    final PopupWindow shownWindow = popupWindow;
                    popupView.findViewById(R.id.popup_cancel).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shownWindow.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * 绑定点击联系人
     *
     */
    private void bindSenderClick() {
        // Opens the sender's profile through WhistleUtils.openUserInfo with whatever senderUser
        // holds when the header is clicked. The handler is wrapped in ThrottleClickListener(500).
        headView.setOnClickListener(new ThrottleClickListener(500) {

            @Override
            public void onContinuousClick(View v) {
                WhistleUtils.openUserInfo(context, senderUser);
            }

        });

    }

    /**
     * Request code for the relay recipient picker started from the more menu; onActivityResult
     * reacts only to this code.
     */
    private static final int SELECTUSER_REQUEST_CODE = 1001;

    /**
     * Finishes a relay after recipients are picked. The selection data is copied and then cleared
     * from SelectionManager, and a loading dialog is shown. The notice is sent only when at least
     * one of the custom, org or user recipient groups is present; otherwise, or on any exception,
     * the dialog is dismissed right away.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECTUSER_REQUEST_CODE && resultCode == RESULT_OK) {
            SelectionManager selection = app.getSelectionManager();
            relayKey = selection.getKey();
            relayAddress = SelectionManager.getAddress();
            receiverJson = selection.getReceiverJson();
            selection.clear();

            receiverBean = WhistleUtils.gson.fromJson(receiverJson, ReceiverBean.class);
            relayDialog = WhistleUtils.showLoadingDialog(this, getString(R.string.msg_is_relaying), false);

            if (receiverBean.getCustom() != null || receiverBean.getOrg() != null || receiverBean.getUser() != null) {
                try {
                    String currentUid = WhistleApplication.getInstance().getCurrentUser().getUser_id();
                    String widgetId = "1";
                    String noticeFlag = "0";

                    String messageContnet = notice.getMsg_content();
                    String noticeTitle = notice.getTitle();
                    String contentTitle = noticeTitle;
                    // When the title equals the generic notice string, the message list's toString
                    // is used instead, so a single-entry list gives text like "[hello]" after the
                    // prefix.
                    if (contentTitle.equals(context.getString(R.string.notice))) {
                        contentTitle = content.getMessage().toString().trim();
                    }
                    contentTitle = context.getString(R.string.notice_specific) + contentTitle;
                    // The prefixed title is cut to 90 characters plus "...", so it is at most 93
                    // characters long.
                    if (contentTitle.length() > 90) {
                        contentTitle = contentTitle.substring(0, 90) + "...";
                    }

                    long currentTime = System.currentTimeMillis();
                    // The send time goes out in whole seconds.
                    long sendTime = currentTime / 1000;
                    String receipt_opt_json = notice.getReceipt_opt_json();
                    LoadingResponseCallback callback = new LoadingResponseCallback() {
                        @Override
                        public void onSuccess(HttpTask task) {
                            SoundManager.playSuccessSound();
                            CustomToast.makeText(getString(R.string.notice_relay_sucess), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(HttpTask task) {
                            super.onFailure(task);
                            SoundManager.playErrorSound();
                        }

                        @Override
                        public void onResult(HttpTask task) {
                            super.onResult(task);
                            if (relayDialog != null) {
                                relayDialog.dismiss();
                            }
                        }

                    };
                    callback.setErrorMessageRes(R.string.notice_relay_failed);
                    // The content, title and option JSON are URL-encoded before sending. A null
                    // option JSON makes the encoder throw inside the try, which then dismisses the
                    // dialog below.
                    WhistleHttpApi.getInstance(getApplication()).sendAuthMsg(currentUid, contentTitle,
                            URLEncoder.encode(messageContnet), URLEncoder.encode(noticeTitle), Long.toString(sendTime),
                            widgetId, relayKey, receiverJson, noticeFlag,
                            String.valueOf(notice.getIs_receipt()), URLEncoder.encode(receipt_opt_json),
                            relayAddress, callback);
                    // Returns early so the dialog stays up; the callback's onResult dismisses it
                    // when the request ends.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            relayDialog.dismiss();
        }
    }

    /**
     * Handles the fixed buttons by view id: add to calendar, back, the more menu and the receipt
     * guide.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_notice_detail_add_calendar) {
            Intent intent = new Intent(this, AddAgendaActivity.class);
            // The whole notice is serialised to JSON for the agenda screen, along with its id.
            String msg_content_json = WhistleUtils.gson.toJson(notice);
            intent.putExtra("INTENT_MSG_CONTENT", msg_content_json);
            intent.putExtra("msg_id", notice.getMsg_id());
            startActivity(intent);
        } else if (i == R.id.tv_notice_detail_back) {
            finish();
        } else if (i == R.id.title_right_panel) {
            // Builds the more menu as a full-screen focusable popup each time it is opened, so
            // canRelay and the collected state are read fresh every time.
            final View titlePanel = findViewById(R.id.title_panel);
            final View content = LayoutInflater.from(context).inflate(R.layout.popup_notice_detail_more, null, false);
            final PopupWindow window = new PopupWindow(content, -1, -1, true);

            TextView relayButton = (TextView) content.findViewById(R.id.relay);
            final View ppannel3 = content.findViewById(R.id.ppanel3);
            View rl_ppannel1 = content.findViewById(R.id.collect_panel);
            View rl_ppannel2 = content.findViewById(R.id.share_panel);
            View relayPanel = content.findViewById(R.id.relay_panel);
            View copyLinkPanel = content.findViewById(R.id.copy_url_panel);

            final CheckBox checkBox = (CheckBox) content.findViewById(R.id.collect);
            // The collect entry is hidden for the user's own notices. Otherwise the checkbox
            // starts from the notice's collected flag.
            if (isMine) {
                checkBox.setVisibility(View.GONE);
                rl_ppannel1.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                rl_ppannel1.setVisibility(View.VISIBLE);

                checkBox.setChecked(notice.isCollected());
                checkBox.setText(notice.isCollected() ? R.string.cancel_collect_notice : R.string.collect_notice);
                rl_ppannel1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Acts on the checkbox state. Checked cancels the local collection.
                        // Unchecked stores the notice as collected with the current time in
                        // milliseconds as a string and broadcasts its id. The in-memory flag
                        // follows in both cases, and the menu closes.
                        if (checkBox.isChecked()) {
                            app.dataManager.cancelCollect(notice.getMsg_id());
                            notice.setIs_collected(false);
                            checkBox.setText(R.string.cancel_collect_notice);
                            CustomToast.showResource(context, R.string.collect_notice_failed);
                        } else {
                            String collecteMsgId = notice.getMsg_id();
                            app.dataManager.noticeDao.setCollected(collecteMsgId, true,
                                    System.currentTimeMillis() + "");
                            BroadcastHelper.send("com.prirarix.whistle.notice_collect", collecteMsgId);
                            notice.setIs_collected(true);
                            checkBox.setText(R.string.collect_notice);
                            CustomToast.showResource(context, R.string.collect_notice_succed);
                            AnalyticsUtils.onEvent(NoticeDetailActivity.this, "043", AnalyticsUtils.getExtraInfo());
                        }
                        window.dismiss();
                    }
                });
            }
            rl_ppannel2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sets up the share popup: full-screen size, a content layout, and a close
                    // button with 200 px margins placed below the tv_qq view. Its background is
                    // the screen captured from the decor view's drawing cache, drawn at one eighth
                    // scale and blurred. For example, a 1080x1920 capture becomes a 135x240
                    // bitmap.
                    final NoticeSharePopup sharePopup = new NoticeSharePopup(NoticeDetailActivity.this, notice);
                    Rect frame = new Rect();
                    sharePopup.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    sharePopup.statusBarHeight = frame.top;
                    DisplayMetrics metrics = new DisplayMetrics();
                    sharePopup.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    sharePopup.screenWidth = metrics.widthPixels;
                    sharePopup.screenHeight = metrics.heightPixels;
                    sharePopup.setWidth(sharePopup.screenWidth);
                    sharePopup.setHeight(sharePopup.screenHeight);
                    sharePopup.contentLayout = (RelativeLayout) LayoutInflater.from(sharePopup.activity)
                            .inflate(R.layout.center_music_more_window, null);
                    sharePopup.setContentView(sharePopup.contentLayout);
                    ImageView closeView = (ImageView) sharePopup.contentLayout.findViewById(R.id.center_music_window_close);
                    RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    closeParams.bottomMargin = 200;
                    closeParams.addRule(RelativeLayout.BELOW, R.id.tv_qq);
                    closeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    closeParams.topMargin = 200;
                    closeView.setLayoutParams(closeParams);
                    closeView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sharePopup.dismiss();
                        }
                    });
                    sharePopup.contentLayout.findViewById(R.id.rl_dismiss).setOnClickListener(sharePopup);
                    sharePopup.initViews(sharePopup.contentLayout);
                    Resources resources = sharePopup.activity.getResources();
                    // 截屏缩小后模糊处理，作为弹窗背景
                    Bitmap background;
                    // A blurred bitmap already held by the popup is reused; otherwise it is built
                    // and stored in sharePopup.blurBitmap.
                    if (sharePopup.blurBitmap != null) {
                        background = sharePopup.blurBitmap;
                    } else {
                        long startTime = System.currentTimeMillis();
                        View decorView = sharePopup.activity.getWindow().getDecorView();
                        decorView.setDrawingCacheEnabled(true);
                        decorView.buildDrawingCache(true);
                        sharePopup.screenshot = decorView.getDrawingCache();
                        sharePopup.blurBitmap = Bitmap.createBitmap((int) (sharePopup.screenshot.getWidth() / 8.0F),
                                (int) (sharePopup.screenshot.getHeight() / 8.0F), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(sharePopup.blurBitmap);
                        canvas.scale(0.125F, 0.125F);
                        Paint paint = new Paint();
                        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
                        canvas.drawBitmap(sharePopup.screenshot, 0.0F, 0.0F, paint);
                        sharePopup.blurBitmap = ImageBlurUtils.blur(sharePopup.blurBitmap);
                        LogUtils.info(sharePopup.tag, "blur time is:" + (System.currentTimeMillis() - startTime));
                        background = sharePopup.blurBitmap;
                    }
                    sharePopup.setBackgroundDrawable(new BitmapDrawable(resources, background));
                    sharePopup.setOutsideTouchable(true);
                    sharePopup.setFocusable(true);
                    sharePopup.showAtLocation(mainPanel, Gravity.BOTTOM, 0, 0);
                    window.dismiss();

                }
            });

            // The relay entry appears only with relay authority. It checks the network first and
            // then opens the recipient picker, whose result returns through
            // SELECTUSER_REQUEST_CODE.
            if (canRelay) {
                relayButton.setVisibility(View.VISIBLE);
                relayPanel.setVisibility(View.VISIBLE);

                relayPanel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!WhistleUtils.isNetworkAvailable((Context) context)) {
                            CustomToast.makeText(context.getString(R.string.network_Unavailable),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(NoticeDetailActivity.this, SelectUserActivity.class);
                            intent.putExtra("JUMP_TO_SELECT_USER", 1);
                            intent.putExtra("msg_id", notice.getMsg_id());
                            startActivityForResult(intent, SELECTUSER_REQUEST_CODE);
                            window.dismiss();
                            AnalyticsUtils.onEvent(NoticeDetailActivity.this, "044", AnalyticsUtils.getExtraInfo());
                        }
                    }

                });

            } else {
                relayButton.setVisibility(View.GONE);
                relayPanel.setVisibility(View.GONE);
            }

            copyLinkPanel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The legacy android.text ClipboardManager is used; the copied text is the
                    // notice URL built from the message id.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    String inviteCode = WhistleUtils.getNoticeUrl(notice.getMsg_id());
                    cmb.setText(inviteCode);
                    CustomToast.makeText(getApplicationContext(), R.string.copy_succeed, Toast.LENGTH_SHORT).show();
                    window.dismiss();
                }
            });

            // The menu panel is moved up by its own measured height through a negative top margin.
            // The animator then translates it down by that height over 255 ms. For example, a 300
            // px panel starts at margin -300 and ends at translation 300, so it slides down into
            // view.
            window.setAnimationStyle(0);
            ppannel3.measure(0, 0);
            int height = ppannel3.getMeasuredHeight();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ppannel3.getLayoutParams();
            params.topMargin = -height;
            height = ppannel3.getMeasuredHeight();
            final int _height = height;
            final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(255);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float factor = (Float) animation.getAnimatedValue();
                    ppannel3.setTranslationY(factor * _height);

                }
            });
            animator.start();

            // Tapping the dimmed area outside the menu panel closes the popup.
            content.findViewById(R.id.ppanel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });

            window.setOutsideTouchable(true);
            window.showAtLocation(titlePanel, 0, 0, 0);
        } else if (i == R.id.receipt_guide) {
            // The jump to the bottom is posted so it runs after pending layout, which leaves the
            // receipt options in view.
            app.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });

        }
    }

    /**
     * -1 means no scroll value has been seen yet; the first callback adopts its value as the
     * baseline.
     */
    private int lastScrollOffset = -1;

    /**
     * dif is positive when the scroll value has dropped since the baseline. At the very top, a
     * panel that is mid-animation (with dif positive) or fully moved up is animated back to 0. The
     * baseline moves only after a change of more than 36 dp. A drop then returns a moved-up panel
     * to 0, and a rise moves a resting panel up to -36 dp, but only when the panel is not
     * mid-animation.
     */
    @Override
    public void onScrolled(int netScrollHeight) {
        if (lastScrollOffset == -1) {
            lastScrollOffset = netScrollHeight;
        }

        int dif = lastScrollOffset - netScrollHeight;
        if (scrollView.getScrollY() == 0) {
            if (isTopPanelMoving()) {
                if (dif > 0 && dif >= DensityUtils.dp2px(this, -36)) {
                    hideTopPanel();
                }
            } else {
                if (topPanel.getTranslationY() <= DensityUtils.dp2px(this, -36)) {
                    hideTopPanel();
                }
            }
        }

        // For example, at density 3 the threshold is 108 px. A change from 500 to 380 gives dif
        // 120, which exceeds it, so the baseline becomes 380 and the panel reacts.
        if (Math.abs(dif) > DensityUtils.dp2px(this, 36)) {
            lastScrollOffset = netScrollHeight;

            if (isTopPanelMoving()) {
                return;
            }

            if (dif > 0) { // 滚动的位置较小
                if (!isTopPanelHidden()) { // top panel显示状态
                    return;
                }
                hideTopPanel();
            } else {
                if (isTopPanelHidden()) {
                    return;
                }
                animateTopPanel(true).start();
            }
        }
        LogUtils.debug("NoticeDetailActivity", "dif  : " + dif);
    }

    /**
     * top panel是否处于隐藏状态
     *
     */
    private boolean isTopPanelHidden() {
        // Any negative translation counts, including the values in the middle of an animation.
        return topPanel.getTranslationY() < 0;

    }

    /**
     * 滑动过程中top panel摆放位置上有偏差,假定的两种最好情况为，即位于最大位置或最小位置
     *
     */
    private boolean isTopPanelMoving() {
        // Compares the float translation exactly against 0 and the int pixel value of -36 dp. Any
        // other value, such as -20 px halfway through an animation, counts as moving.
        return topPanel.getTranslationY() != 0 && topPanel.getTranslationY() != DensityUtils.dp2px(this, -36);
    }

    /**
     * Animates the panel from -36 dp back to translation 0.
     */
    private void hideTopPanel() {
        animateTopPanel(false).start();
    }

    /**
     * true animates from 0 to -36 dp and false from -36 dp to 0, both over 300 ms. The caller must
     * start the returned animator. For example, at density 2 the offset is -72 px.
     */
    private ObjectAnimator animateTopPanel(boolean isShow) {
        int offset = DensityUtils.dp2px(this, -36);
        int a = isShow ? 0 : offset, b = isShow ? offset : 0;
        return ObjectAnimator.ofFloat(topPanel, "translationY", a, b).setDuration(300);
    }

    /**
     * Adds one full-width ImageView per path. Cached files are sized from their decoded bounds and
     * shown at once. Missing files are downloaded to the cache path, with a placeholder until they
     * finish or fail. Each click opens the viewer with the whole list and that image's index.
     */
    private void showImageList() {
        for (int i = 0; i < imagePaths.size(); i++) {
            final ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // This margin is in pixels, not dp.
            lp.topMargin = 12;
            imageView.setLayoutParams(lp);
            // Each image has a cache file path. Whether that file exists decides between showing
            // it directly and downloading it first.
            final String fileName = WhistleUtils.getImageCachePath(imagePaths.get(i));
            final int index = i;

            File file = new File(fileName);
            if (file.exists()) {
                imageView.setImageResource(R.drawable.notice_img_default);
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                // Only the bounds are decoded. Width is screen width minus 32 dp and height keeps
                // the aspect ratio. For example, with a 1080 px screen at density 3 the width is
                // 984; an 800x600 image gives a scale of 1.23 and a height of 738.
                BitmapFactory.decodeFile(fileName, opt);
                int maxWidth = AppAvailabilityUtils.getScreenSize(this).x - DensityUtils.dp2px(this, 32);
                float xScale = (float) maxWidth / opt.outWidth;

                int h = (int) (opt.outHeight * xScale);
                imageView.getLayoutParams().width = maxWidth;
                imageView.getLayoutParams().height = h;
                imageView.setScaleType(ScaleType.FIT_XY);
                // Paths without the file scheme are wrapped, because the image loader is given a
                // URI here.
                String newPath = fileName.startsWith("file://")
                        ? fileName : ImageDownloader.Scheme.FILE.wrap(fileName);

                ImageLoader.getInstance().displayImage(newPath, imageView,
                        ImageLoaderUtils.noticeImageOptions);
            } else {
                ImageFileLoader.download(imagePaths.get(i), fileName,
                        new ImageFileLoader.ImageDownloadListener() {
                            @Override
                            public void onStart(String url, String savePath) {
                                imageView.setImageResource(R.drawable.notice_img_default);
                            }

                            @Override
                            public void onProgress(int progress) {
                            }

                            // After the download completes, the saved file is sized and shown the
                            // same way as a cached one.
                            @Override
                            public void onComplete(String savePath) {
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                opt.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(savePath, opt);
                                int maxWidth = AppAvailabilityUtils.getScreenSize(NoticeDetailActivity.this).x
                                        - DensityUtils.dp2px(NoticeDetailActivity.this, 32);
                                float xScale = (float) maxWidth / opt.outWidth;

                                int h = (int) (opt.outHeight * xScale);
                                imageView.getLayoutParams().width = maxWidth;
                                imageView.getLayoutParams().height = h;
                                imageView.setScaleType(ScaleType.FIT_XY);
                                String newPath = savePath.startsWith("file://")
                                        ? savePath : ImageDownloader.Scheme.FILE.wrap(savePath);

                                ImageLoader.getInstance().displayImage(newPath, imageView,
                                        ImageLoaderUtils.noticeImageOptions);
                            }

                            @Override
                            public void onFailed(String url) {
                                imageView.setImageResource(R.drawable.notice_img_default);
                            }
                        }, true);
            }
            // index is captured per loop pass, so each image opens the viewer at its own position.
            imageView.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onContinuousClick(View v) {
                    AppSettingsUtils.openImageViewer(NoticeDetailActivity.this, imagePaths, v, index);
                }
            });

            imageContainer.addView(imageView);
        }
    }

    /**
     * 渲染回执选项
     *
     */
    final void renderReceiptOptions(List<String> names, boolean canEditWInfo) {
        // Rebuilds every option from scratch, which also drops any earlier check and disabled
        // state. Each option gets a 38 dp RadioButton. In remark mode a hidden 34 dp EditText
        // follows each one, and all of these share the id et_receipt_winfo.
        receiptGroup.removeAllViews();
        for (String opt : names) {
            LinearLayout.LayoutParams rbLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(context, 38));
            RadioButton rb = new RadioButton(context);
            rb.setLayoutParams(rbLp);
            // The selector icon is drawn as a left compound drawable, and the default radio circle
            // is replaced with an empty BitmapDrawable so only this icon shows the checked state.
            Drawable checkIcon = context.getResources().getDrawable(R.drawable.selector_notice_receipt_rb_check_icon);
            checkIcon.setBounds(0, 0, checkIcon.getMinimumWidth(), checkIcon.getMinimumHeight());
            rb.setCompoundDrawables(checkIcon, null, null, null);
            rb.setTextColor(context.getResources().getColorStateList(R.color.text_color_50));
            rb.setTextSize(1, 14);
            rb.setPadding(2, 0, 0, 0);
            rb.setButtonDrawable(new BitmapDrawable((Bitmap) null));
            rb.setCompoundDrawablePadding(DensityUtils.dp2px(context, 8));
            rb.setIncludeFontPadding(false);
            rb.setText(opt);
            receiptGroup.addView(rb);
            if (canEditWInfo) {
                LinearLayout.LayoutParams etLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(context, 34));
                EditText et = new CopyEditText(context);
                et.setLayoutParams(etLp);
                et.setBackgroundResource(R.drawable.bg_edit_text_with_one_line);
                et.setHint("请输入备注");
                et.setId(R.id.et_receipt_winfo);
                et.setTextSize(1, 14);
                et.setTextColor(context.getResources().getColorStateList(R.color.text_color_66));
                et.setHintTextColor(context.getResources().getColorStateList(R.color.text_color_b2));
                // Remarks are limited to 16 characters and also pass through the input filter from
                // ActivityUtils.
                et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16), ActivityUtils.getInputFilter()});
                et.setText("");
                et.setImeOptions(6);
                et.setInputType(1);
                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every remark box writes to the same field. Only the box next to the
                        // checked option is visible, so its text is what gets submitted.
                        receiptRemark = s.toString().trim();
                    }
                });
                // Remark boxes start hidden; the check-change listener or restoreReceiptChoice
                // shows the one for the chosen option.
                et.setVisibility(View.GONE);
                receiptGroup.addView(et);
            }
        }
    }

    /**
     * 恢复用戶選項
     *
     */
    final void restoreReceiptChoice(int optIndex, String inputVal, boolean canEditWinfo) {
        // Puts an earlier answer back in place. The listener is detached first, so setChecked does
        // not run the submit-mode handler, which would enable confirm and overwrite receiptOpt.
        receiptGroup.setOnCheckedChangeListener(null);
        int childCount = receiptGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (canEditWinfo) {
                // In remark mode only even children are radios, and option k is child 2k. For
                // example, optIndex 2 checks child 4 and, when a remark exists, shows it in child
                // 5. An index beyond the options leaves nothing checked.
                if (i % 2 == 0) {
                    final RadioButton radioButton = (RadioButton) this.receiptGroup.getChildAt(i);
                    if (optIndex == (i / 2)) {
                        radioButton.setChecked(true);
                        if (!TextUtils.isEmpty(inputVal)) {
                            EditText et = (EditText) receiptGroup.getChildAt(i + 1);
                            et.setVisibility(View.VISIBLE);
                            et.setText(inputVal);
                        }
                    }

                }
            } else {
                // Without remarks, the children map directly to option indexes.
                final RadioButton radioButton = (RadioButton) this.receiptGroup.getChildAt(i);
                if (optIndex == i) {
                    radioButton.setChecked(true);
                }
            }
        }
        // The group and every child are disabled, so a restored answer cannot be changed.
        receiptGroup.setEnabled(false);
        for (int i = 0; i < receiptGroup.getChildCount(); i++) {
            receiptGroup.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * Called by the page script with the image sources joined by '#'. It replaces content's image
     * list and, when messageJson parses to a notice, rewrites that JSON with the updated content.
     * A null messageJson parses to null and the rewrite is skipped. Bridge calls arrive on a
     * WebView thread, not the UI thread.
     */
    @JavascriptInterface
    public void setImagePaths(String originalImagePaths) {
        if (!TextUtils.isEmpty(originalImagePaths)) {
            // String.split drops trailing empty strings, so "a.png#b.png#" becomes [a.png, b.png].
            // Arrays.asList returns a fixed-size list.
            List<String> imagePaths = Arrays.asList(originalImagePaths.split("#"));
            NoticeBean tempNotice = WhistleUtils.gson.fromJson(messageJson, NoticeBean.class);
            content.setImg_path(imagePaths);
            if (tempNotice != null) {
                tempNotice.setMsg_content(WhistleUtils.gson.toJson(content));
                messageJson = WhistleUtils.gson.toJson(tempNotice);
            }
        }
    }

    /**
     * Opens the viewer on a copy of content's image list, at the position of the clicked src. It
     * depends on setImagePaths having filled the list; a src not in the list gives index -1.
     */
    @JavascriptInterface
    public void openImage(String image) {
        LogUtils.debug("NoticeDetailActivity", "open image is called and position is " + image);
        AppSettingsUtils.openImageViewer(this, new ArrayList<String>(content.getImg_path()), null, content.getImg_path().indexOf(image));
    }
}
