/*
 * Shows a single notice and the actions a reader can take on it. loadNotice reads the notice JSON
 * from the intent and swaps in the stored copy. If that copy has no content, it fetches the notice
 * from the server. bindNotice then marks the notice read and fills the sender header, date and
 * location, text, up to five file slots, images, link and read count. Click handlers for calling,
 * chatting, relaying, collecting, sharing, copying the link and opening files read the notice,
 * contentBean, sender, links and imagePaths fields that bindNotice sets. onScrolled slides the top
 * panel by 56dp, and a broadcast receiver closes the page when the notice is cancelled.
 */
package com.prirarix.whistle.ui;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.app.manager.ChatDataManager;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.entity.NoticeFileInfo;
import com.prirarix.whistle.common.entity.ReceiverBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.http.HttpCallback;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.utils.BlurUtils;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.utils.CallUtils;
import com.prirarix.whistle.utils.DelayClickListener;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.utils.EventStatistics;
import com.prirarix.whistle.common.utils.FileDownloader;
import com.prirarix.whistle.utils.FileSuffixUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.utils.SignatureUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.widget.AnanLoadingView;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.common.widget.CustomScrollView;
import com.prirarix.whistle.common.widget.SharePopupWindow;
import com.prirarix.baselib.widget.ToastUtils;

import java.io.File;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import com.prirarix.whistle.module.contact.view.SelectUserActivity;

/**
 * 通知详情页面
 */
public class NoticeDetailActivity extends SwipeBackActivity implements View.OnClickListener, CustomScrollView.OnScrollListener {

    /**
     * Formats contentBean's time in bindNotice using the default locale and time zone, for example
     * "2020-05-01 14:30". A time of 0 is never formatted; the date view is hidden instead.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    Context context;
    Dialog loadingDialog;
    /**
     * Replaced three times in turn: first by the intent JSON in loadNotice, then by the copy from
     * chatDataManager, and then by a server response when content is missing. Every click handler
     * reads whichever value is current.
     */
    NoticeBean notice;
    /**
     * Parsed from the notice's msg_content in bindNotice. It stays null until then, which is why
     * the link click handler checks it.
     */
    private NoticeContentBean contentBean;
    /**
     * Read from the intent's "isMine" extra in bindNotice. When it is true, the more menu hides
     * the collect checkbox.
     */
    private boolean isMine = false;

    private TextView titleView;
    private TextView timeView;
    private TextView contentView;
    private ViewGroup imageContainer;
    private TextView senderView;
    private TextView linkView;
    TextView readTimeView;

    private CustomHeadView headView;
    private TextView nameView;
    private View teacherIcon;
    private TextView orgTitleView;
    private View dateLocationPanel;
    private TextView dateView;
    private TextView locationView;

    private View topPanel;
    private CustomScrollView scrollView;

    /**
     * Holds the raw "message" extra from the most recent loadNotice call. It only serves to
     * recover the msg_id.
     */
    String noticeJson;

    private String noticeTitle;
    private String noticeText;
    private List<String> imagePaths;
    private List<NoticeFileInfo> files;
    private String receiverJson;
    private String relayJson;
    private ReceiverBean receiver;
    /**
     * Handles the two actions registered in onCreate: a relay-permission change for a user, or the
     * cancellation of a notice.
     */
    private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A permission change counts only when its user_id matches the logged-in user. It
            // updates both the application-wide flag and canRelay, so the next time the more menu
            // opens it shows or hides the relay item to match.
            if (intent.getAction().equals("com.prirarix.whistle.action_notice_authority_changed")) {
                String userId = intent.getStringExtra("user_id");
                if (TextUtils.isEmpty(userId) || !userId.equals(NoticeDetailActivity.this.application.getUserId())) {
                    return;
                }
                NoticeDetailActivity.this.application.canRelayNotice = intent.getBooleanExtra("is_can_relay", false);
                NoticeDetailActivity.this.canRelay = NoticeDetailActivity.this.application.canRelayNotice;
                return;
            }
            // Any other action is the cancellation action. The page closes only when msg_id equals
            // the notice shown, so cancellations of other notices are ignored.
            String msg = intent.getStringExtra("msg_id");
            if (TextUtils.isEmpty(msg) || !msg.equals(notice.getMsg_id())) {
                return;
            }
            ToastUtils.makeText(context, R.string.is_canceled_or_canceling, 0).show();
            NoticeDetailActivity.this.finish();
        }
    };

    /**
     * Requires a network connection, then opens ChatActivity with the sender as the only member
     * and the sender's name as the chat name. It depends on bindNotice having set sender.
     */
    private View.OnClickListener primateMsgListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (!WhistleUtils.isNetworkConnected(NoticeDetailActivity.this)) {
                ToastUtils.makeText(NoticeDetailActivity.this, R.string.network_Unavailable, 0).show();
                return;
            }
            ArrayList<String> userIds = new ArrayList<String>();
            userIds.add(sender.getUser_id());
            Intent i = new Intent(NoticeDetailActivity.this, ChatActivity.class);
            Bundle b = new Bundle();
            b.putString(ChatActivity.CHAT_NAME, sender.getName());
            b.putStringArrayList(ChatActivity.CHAT_MEMBERS, userIds);
            i.putExtras(b);
            startActivity(i);
        }
    };

    /**
     * DelayClickListener passes clicks on to onValidClick. Clicking the sender's panel opens their
     * profile, except when the sender is the current user, where nothing happens.
     */
    private DelayClickListener personInfoListener = new DelayClickListener() {
        @Override
        protected void onValidClick(View v) {
            // Compares sender.getUser_id() against the current user. A sender built as an empty
            // UserBean by bindNotice reaches this comparison with whatever default user_id that
            // bean holds.
            boolean isMe = sender.getUser_id().equals(application.getUserId());
            if (!isMe) {
                Intent intent = new Intent(NoticeDetailActivity.this, UserInfoActivity.class);
                intent.putExtra("USER_ID", sender.getUser_id());
                startActivity(intent);
            }
        }
    };

    // 是否允许转发通知
    boolean canRelay = false;

    /**
     * 上次记录的滚动位置
     */
    private int lastScrollY = -1;

    /**
     * Binds the views, wires the listeners and loads the notice inside one try block. Any
     * exception there shows the format error and finishes before the statistics event and the
     * receiver registration, so the receiver is registered only after a successful setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.notice_detail);
        setIphoneTitle("");
        getIphoneTitleView().setVisibility(View.GONE);
        // Starts from the application's permission flag. noticeReceiver keeps both copies updated
        // while the page is open.
        canRelay = application.canRelayNotice;
        try {
            context = this;
            headView = (CustomHeadView) this.findViewById(R.id.head);
            nameView = (TextView) this.findViewById(R.id.name);
            orgTitleView = (TextView) this.findViewById(R.id.org_title);
            teacherIcon = findViewById(R.id.iv_teacher_identidy);
            dateLocationPanel = this.findViewById(R.id.item_date_location);
            dateView = (TextView) this.findViewById(R.id.tv_notice_detail_date);
            locationView = (TextView) this.findViewById(R.id.tv_notice_detail_location);
            titleView = (TextView) this.findViewById(R.id.notice_title);
            timeView = (TextView) this.findViewById(R.id.notice_time);
            linkView = (TextView) this.findViewById(R.id.notice_link);
            contentView = (TextView) this.findViewById(R.id.notice_content);
            senderView = (TextView) this.findViewById(R.id.notice_sender);
            readTimeView = (TextView) this.findViewById(R.id.notice_readtime);
            imageContainer = (ViewGroup) this.findViewById(R.id.show_img_container);
            this.findViewById(R.id.person_info_panel).setOnClickListener(personInfoListener);
            this.findViewById(R.id.call).setOnClickListener(this);
            this.findViewById(R.id.primate_msg).setOnClickListener(primateMsgListener);
            this.findViewById(R.id.tv_notice_detail_back).setOnClickListener(this);
            this.findViewById(R.id.btn_notice_detail_add_calendar).setOnClickListener(this);
            topPanel = findViewById(R.id.top_panel);

            findViewById(R.id.content_panel).setOnClickListener(this);

            scrollView = (CustomScrollView) findViewById(R.id.scroll_view);
            // onScrolled receives every scroll of this view and drives the top panel animation.
            scrollView.onScrollListener = this;
            findViewById(R.id.title_right_panel).setOnClickListener(this);
            // The loading view's refresh action reruns the whole load, so a failed fetch can be
            // retried from the same page.
            setLoadingViewListener(new AnanLoadingView.LoadingViewListener() {

                @Override
                public void onRefresh() {
                    loadNotice();
                }
            });

            loadNotice();
            // Installed after loadNotice, which may bind asynchronously. The handler checks
            // sender, contentBean and links at click time, not at setup time.
            setupLinkClick();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeText(this, R.string.notice_detail_format_error, 0).show();
            finish();
            return;
        }
        // Records statistics event "010" once for each successful open. onNewIntent records it
        // again for each new notice.
        EventStatistics.onEvent(this, "010", EventStatistics.newParams());
        BroadcastUtils.register(noticeReceiver, "com.prirarix.whistle.action_notice_is_canceled",
                "com.prirarix.whistle.action_notice_authority_changed");
    }

    @Override
    protected void beforeSetContentView() {
        // Runs in the base class hook that precedes setting the layout, so smoothSwitchScreen
        // takes effect before the content view exists.
        smoothSwitchScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registers, so cancel or permission broadcasts no
        // longer reach a destroyed page.
        BroadcastUtils.unregister(noticeReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent because loadNotice reads the "message" extra from
        // getIntent(). Without this call the previous notice would load again.
        this.setIntent(intent);
        try {
            // addImageViews only appends image views, so the previous notice's images are removed
            // first. The file slots are fixed views that bindNotice overwrites.
            imageContainer.removeAllViews();
            loadNotice();
            setupLinkClick();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeText(this, R.string.notice_detail_format_error, 0).show();
            finish();
            return;
        }
        EventStatistics.onEvent(this, "010", EventStatistics.newParams());
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    public void setLoadingViewListener(AnanLoadingView.LoadingViewListener loadingViewListener) {
        // Delegates to the base class unchanged.
        super.setLoadingViewListener(loadingViewListener);
    }

    /**
     * jumpType is 0 when the call comes from the open action and 1 when it comes from the send
     * action. DownloadFileActivity receives the file as JSON together with the notice's msg_id.
     */
    private void startDownloadFile(NoticeFileInfo fileInfo, int jumpType) {
        Intent intent = new Intent(this, DownloadFileActivity.class);
        intent.putExtra("file", WhistleUtils.gson.toJson(fileInfo));
        intent.putExtra("MSG_ID", notice.getMsg_id());
        intent.putExtra("JUMP_TO_DOWNLOAD_FILE", jumpType);
        startActivity(intent);
    }

    /**
     * Builds a full-screen SharePopupWindow over a blurred snapshot of this window and shows it
     * anchored at the bottom of mainPanel. Its close button and its rl_dismiss area both dismiss
     * it.
     */
    private void showSharePopup() {
        final SharePopupWindow sharePopup = new SharePopupWindow(this, notice);
        Rect rect = new Rect();
        sharePopup.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the window's visible frame equals the status bar height, which the popup
        // keeps for its own layout.
        sharePopup.statusBarHeight = rect.top;
        DisplayMetrics metrics = new DisplayMetrics();
        sharePopup.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        sharePopup.screenWidth = metrics.widthPixels;
        sharePopup.screenHeight = metrics.heightPixels;
        sharePopup.setWidth(sharePopup.screenWidth);
        sharePopup.setHeight(sharePopup.screenHeight);
        // mainPanel comes from the base activity and is only the anchor that showAtLocation needs.
        RelativeLayout parent = mainPanel;
        sharePopup.contentLayout = (RelativeLayout) LayoutInflater.from(sharePopup.activity)
                .inflate(R.layout.center_music_more_window, null);
        sharePopup.setContentView(sharePopup.contentLayout);
        ImageView closeView = (ImageView) sharePopup.contentLayout.findViewById(R.id.center_music_window_close);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp, so the close button's spacing varies with screen
        // density.
        params.bottomMargin = 200;
        params.addRule(RelativeLayout.BELOW, R.id.tv_qq);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.topMargin = 200;
        closeView.setLayoutParams(params);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });
        // The popup is its own click listener for the rl_dismiss area.
        sharePopup.contentLayout.findViewById(R.id.rl_dismiss).setOnClickListener(sharePopup);
        sharePopup.initContentView(sharePopup.contentLayout);
        Resources resources = sharePopup.activity.getResources();
        Bitmap background;
        // Reuses a blur the popup already holds and skips the snapshot work.
        if (sharePopup.blurBitmap != null) {
            background = sharePopup.blurBitmap;
        } else {
            long startTime = System.currentTimeMillis();
            View decorView = sharePopup.activity.getWindow().getDecorView();
            // The decor view's drawing cache captures the whole window, including the status bar
            // area, as a bitmap.
            decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache(true);
            sharePopup.screenshot = decorView.getDrawingCache();
            // 先把截图缩小到 1/8 再做模糊
            sharePopup.blurBitmap = Bitmap.createBitmap((int) (sharePopup.screenshot.getWidth() / 8.0f),
                    (int) (sharePopup.screenshot.getHeight() / 8.0f), Bitmap.Config.ARGB_8888);
            // Scaling the canvas by 0.125 matches the 1/8-size bitmap, so the full screenshot fits
            // into it. For example, 1080x1920 is drawn into 135x240.
            Canvas canvas = new Canvas(sharePopup.blurBitmap);
            canvas.scale(0.125f, 0.125f);
            Paint paint = new Paint();
            // Bitmap filtering smooths the downscale so that fewer hard edges reach the blur step.
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(sharePopup.screenshot, 0.0f, 0.0f, paint);
            // Blurring the small bitmap is much cheaper than blurring the full screenshot. The
            // logged time measures the capture, the downscale and the blur together.
            sharePopup.blurBitmap = BlurUtils.blur(sharePopup.blurBitmap, 4, true);
            LogUtils.info(sharePopup.tag, "blur time is:" + (System.currentTimeMillis() - startTime));
            background = sharePopup.blurBitmap;
        }
        // The 1/8-size blurred bitmap is stretched back over the full-screen popup as its
        // background.
        sharePopup.setBackgroundDrawable(new BitmapDrawable(resources, background));
        sharePopup.setOutsideTouchable(true);
        sharePopup.setFocusable(true);
        sharePopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Request code 1001 is the only request that onActivityResult handles. The msg_id tells
     * SelectUserActivity which notice is being relayed.
     */
    private void startSelectUser() {
        Intent intent = new Intent();
        intent.setClass(this, SelectUserActivity.class);
        intent.putExtra("JUMP_TO_SELECT_USER", 1);
        intent.putExtra("msg_id", notice.getMsg_id());
        startActivityForResult(intent, 1001);
    }

    /**
     * Reads the msg_id from the intent JSON, loads the stored notice, and then binds it directly
     * or after a server fetch. It runs again on refresh and on onNewIntent.
     */
    final void loadNotice() {
        noticeJson = getIntent().getStringExtra("message");
        notice = WhistleUtils.gson.fromJson(noticeJson, NoticeBean.class);

        // Broadcast with the msg_id taken from the intent, so it goes out even when a later step
        // fails.
        Intent intent = new Intent();
        intent.putExtra("msg_id", notice.getMsg_id());
        intent.setAction("com.prirarix.whistle.cancel_notification");
        sendBroadcast(intent);

        // From here on only the stored copy is used. The intent JSON contributes nothing beyond
        // the msg_id.
        notice = application.chatDataManager.getNotice(notice.getMsg_id());
        // A stored notice without content has to be fetched. With content present, binding happens
        // synchronously on this thread.
        if (notice.getMsg_content() == null) {
            if (WhistleUtils.isNetworkConnected(this)) {
                HttpManager.getInstance().getNoticeDetail(application.getUserId(), notice.getMsg_id(), new HttpCallback() {
                    @Override
                    public void onResponse(final String response, Exception error) {
                        // The callback may arrive on a worker thread, so parsing and all view
                        // updates move to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null response shows the error and the retryable loading state,
                                // unless the page is already closing.
                                if (response == null) {
                                    if (!isFinishing()) {
                                        showToast(R.string.response_error);
                                        setLoadingViewState(4) ;
                                    }
                                    return;
                                }
                                try {
                                    // The fetched notice is marked read with its new flag set to 0
                                    // and then saved. The next open of this notice then finds
                                    // content stored locally and needs no network.
                                    notice = WhistleUtils.gson.fromJson(response, NoticeBean.class);
                                    notice.setRead(true);
                                    notice.setNew_msg_flag((byte)0);
                                    application.chatDataManager.saveNotice(notice);
                                    bindNotice();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (!isFinishing()) {
                                        showToast(R.string.error_server);
                                        setLoadingViewState(4);
                                    }
                                    return;
                                }
                            }

                        });
                    }
                });
            } else {
                // The title bar hidden in onCreate is shown while offline, next to the loading
                // view's failure state.
                getIphoneTitleView().setVisibility(View.VISIBLE);
                showToast(R.string.network_Unavailable);
                setLoadingViewState(4);
            }
        } else {
            bindNotice();
        }

    }

    /**
     * Fills every view from the notice field, marks the notice read, and starts a read-count
     * refresh. It must run on the UI thread.
     */
    final void bindNotice() {
        getIphoneTitleView().setVisibility(View.GONE);
        contentBean = WhistleUtils.gson.fromJson(notice.getMsg_content(), NoticeContentBean.class);

        // 标记通知为已读
        ChatDataManager manager = application.chatDataManager;
        String msgId = notice.getMsg_id();
        LogUtils.debug(ChatDataManager.TAG, "markReadNotice  msgId:" + msgId);
        Cursor cursor = null;
        try {
            // Uses the cursor's first row. If no row exists, getInt throws and the exception is
            // caught below, so binding still goes on.
            cursor = manager.noticeDao.queryNotice(msgId);
            cursor.moveToNext();
            // Only the first reading writes is_read, broadcasts notice_mark_read and notifies
            // unread listeners, so unread counts drop only once.
            if (cursor.getInt(cursor.getColumnIndex("is_read")) == 1) {
                LogUtils.debug(ChatDataManager.TAG,
                        "markReadMessage  this message is alread readed, so no need to go next");
            } else {
                ContentValues values = new ContentValues();
                values.put("is_read", 1);
                manager.noticeDao.updateNotice(msgId, values);
                BroadcastUtils.sendBroadcast("com.prirarix.whistle.notice_mark_read", msgId);
                manager.notifyUnreadChanged();
            }
        } catch (Exception e) {
            LogUtils.debug(ChatDataManager.TAG, "markReadMessage   catch Exception : " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // imagePaths and links become empty lists when the content has none.
        if (contentBean.getImg_path() != null) {
            this.imagePaths = contentBean.getImg_path();
        } else {
            this.imagePaths = new ArrayList<String>();
        }
        if (contentBean.getEt_link() != null) {
            links = contentBean.getEt_link();
        } else {
            links = new ArrayList<String>();
        }
        // Only the first entry of this list is shown, so the list must not be empty.
        List<String> message = contentBean.getMessage();

        if (notice.getUser_info() != null) {
            sender = notice.getUser_info();
        } else {
            // A reply with a null user_info gets an empty sender, as a notice without one has, so
            // no earlier notice's sender stays.
            sender = new UserBean();
        }
        headView.setUserInfo(sender);

        // Your own notice hides the call and private-message buttons.
        boolean isMe = application.getUserId().equals(sender.getUser_id());
        this.findViewById(R.id.call).setVisibility(isMe ? View.GONE : View.VISIBLE);
        this.findViewById(R.id.primate_msg).setVisibility(isMe ? View.GONE : View.VISIBLE);
        this.nameView.setText(sender.getName());

        if (sender.isTeacher()) {
            teacherIcon.setVisibility(View.VISIBLE);
        } else {
            teacherIcon.setVisibility(View.GONE);
        }

        // The org/title line is hidden only when both are missing. INVISIBLE keeps its space in
        // the layout.
        if (sender.getOrg().size() <= 0 && TextUtils.isEmpty(sender.getTitle())) {
            orgTitleView.setVisibility(View.INVISIBLE);
        } else {
            orgTitleView.setVisibility(View.VISIBLE);
            String orgTitle = "";
            if (sender.getOrg().size() > 0) {
                orgTitle += " - "
                        + sender.getOrg().get(0).getName();
            }
            if (!TextUtils.isEmpty(sender.getTitle())) {
                orgTitle += " - " + sender.getTitle();
            }
            // Drops the leading " - ". For example, org "Math" with title "Head" builds " - Math -
            // Head", which becomes "Math - Head".
            orgTitle = orgTitle.substring(3, orgTitle.length());
            orgTitleView.setText(orgTitle);
        }

        // With neither a cellphone nor a landline, the call button is disabled, so the call case
        // in onClick never runs with zero numbers.
        if (TextUtils.isEmpty(sender.getCelphone()) && TextUtils.isEmpty(sender.getLandline())) {
            this.findViewById(R.id.call).setEnabled(false);
        }

        long time = contentBean.getTime();
        String location = contentBean.getLocation();
        // A time of 0 means no event time. INVISIBLE keeps the location view's position.
        if (time == 0) {
            dateView.setVisibility(View.INVISIBLE);
        } else {
            String timeStr = dateFormat.format(new Date(time));
            dateView.setText(timeStr);
        }

        if (TextUtils.isEmpty(location)) {
            locationView.setVisibility(View.INVISIBLE);
        } else {
            locationView.setText(contentBean.getLocation());
        }
        // When both the time and the location are missing, the whole row collapses.
        if (time == 0 && TextUtils.isEmpty(location)) {
            dateLocationPanel.setVisibility(View.GONE);
        }

        noticeTitle = notice.getTitle();
        // Only the first paragraph is displayed. noticeText is formatted by SignatureUtils before
        // it is shown.
        noticeText = message.get(0);
        // An empty title falls back to the fixed title "通知".
        titleView.setText(TextUtils.isEmpty(noticeTitle) ? "通知" : noticeTitle);
        if (contentBean.getSignatureTime() == null || contentBean.getSignatureTime().isEmpty()) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setText(contentBean.getSignatureTime());
        }
        contentView.setText(SignatureUtils.formatText(noticeText));
        // While text is selected, the parent is asked not to intercept touches, so dragging a
        // selection handle does not scroll the page. Returning false lets the TextView handle the
        // touch itself.
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView textView = (TextView) v;
                if (textView.hasSelection()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        if (contentBean.getSignature() == null || contentBean.getSignature().isEmpty()) {
            senderView.setVisibility(View.GONE);
        } else {
            senderView.setText(contentBean.getSignature());
        }

        // A non-empty file list reveals the file section and fills its fixed slots.
        files = contentBean.getFile();
        if (files.size() > 0) {
            findViewById(R.id.notice_file).setVisibility(View.VISIBLE);
            addFileViews();
        } else {
            findViewById(R.id.notice_file).setVisibility(View.GONE);
        }

        // The link row is hidden when there are no links or the first link is blank, because the
        // row only ever opens links.get(0).
        if (links.size() <= 0 || TextUtils.isEmpty(links.get(0))) {
            linkView.setVisibility(View.GONE);
        }

        if (imagePaths.size() > 0) {
            imageContainer.setVisibility(View.VISIBLE);
            addImageViews();
        } else {
            imageContainer.setVisibility(View.GONE);
        }
        // Shows the locally stored read count right away, before the status request returns.
        readTimeView.setText(application.getString(R.string.read_count,
                application.chatDataManager.getReadCount(notice.getMsg_id())));

        isMine = getIntent().getBooleanExtra("isMine", false);
        // On any non-empty response, the count is read again from chatDataManager on the UI
        // thread. A null or empty response leaves the first value in place.
        HttpManager.with(this).getNoticeStatus(notice.getMsg_id(), new HttpCallback() {

            @Override
            public void onResponse(String response, Exception error) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        readTimeView.setText(application.getString(R.string.read_count,
                                application.chatDataManager.getReadCount(notice.getMsg_id())));
                    }
                });
            }
        });
    }

    /**
     * Maps file index 0 to 4 onto the five notice_detail_file slots. Each slot shows an icon
     * chosen by file type, the name and the formatted size, and a click opens an open/send popup
     * below the slot.
     */
    private void addFileViews() {
        for (int i = 0; i < files.size(); i++) {
            View fileView = null;
            switch (i) {
                case 0:
                    fileView = findViewById(R.id.notice_detail_file1);
                    break;
                case 1:
                    fileView = findViewById(R.id.notice_detail_file2);
                    break;
                case 2:
                    fileView = findViewById(R.id.notice_detail_file3);
                    break;
                case 3:
                    fileView = findViewById(R.id.notice_detail_file4);
                    break;
                case 4:
                    fileView = findViewById(R.id.notice_detail_file5);
                    break;
            }
            ImageView imageIcon = (ImageView) fileView.findViewById(R.id.file_image);
            // fileInfo is final so that the popup listeners created on a later click still refer
            // to this slot's file.
            final NoticeFileInfo fileInfo = (NoticeFileInfo) files.get(i);
            imageIcon.setImageResource(FileSuffixUtils.getFileIcon(fileInfo.getType()));
            ((TextView) fileView.findViewById(R.id.file_name)).setText(fileInfo.getName());
            ((TextView) fileView.findViewById(R.id.file_size)).setText(FileSuffixUtils.formatFileSize(fileInfo.getSize()));
            fileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View menu = LayoutInflater.from(context).inflate(R.layout.popup_notice_file, null);
                    // Each click creates a new focusable popup and stores it in filePopup, which
                    // the two file listeners then dismiss.
                    filePopup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    // A background drawable is set so that touches outside the popup dismiss it.
                    filePopup.setBackgroundDrawable(new BitmapDrawable());
                    menu.findViewById(R.id.open_file).setOnClickListener(new FileViewClickListener(fileInfo));
                    menu.findViewById(R.id.send_file).setOnClickListener(new FileOpenClickListener(fileInfo));
                    filePopup.showAsDropDown(v);
                }
            });
        }
    }

    List<String> links;

    /**
     * Clicks are ignored until bindNotice has set sender and contentBean and links has at least
     * one entry. Otherwise the first link opens in WebViewActivity.
     */
    private void setupLinkClick() {
        linkView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sender == null || contentBean == null || links.size() <= 0) {
                    return;
                }
                Intent intent = new Intent(NoticeDetailActivity.this, WebViewActivity.class);
                intent.putExtra("url", links.get(0));
                intent.putExtra("TITLE", getString(R.string.notice_item_detail));
                startActivity(intent);
            }
        });
    }

    /**
     * Set by bindNotice and read by the call, chat, profile and link handlers.
     */
    UserBean sender;

    /**
     * Handles the result of the user selection started by startSelectUser. It sends the relay
     * request with the chosen receivers and a preview text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            relayJson = data.getExtras().getString("JSON");
            receiverJson = data.getExtras().getString("RECEIVER_BEAN");
            receiver = WhistleUtils.gson.fromJson(receiverJson, ReceiverBean.class);

            loadingDialog = WhistleUtils.showLoadingDialog(this, getString(R.string.msg_is_relaying), false);

            // When custom, org and user are all null, there is no receiver to send to. The dialog
            // closes and no request is made.
            if (receiver.getCustom() == null && receiver.getOrg() == null && receiver.getUser() == null) {
                loadingDialog.dismiss();
                return;
            }

            try {
                String currentUserId = WhistleApplication.getInstance().getCurrentUser().getUser_id();
                String msg_content = notice.getMsg_content();
                String title = notice.getTitle();
                String senderName = WhistleApplication.getInstance().getCurrentUser().getName();
                // A title equal to the generic notice string is replaced by the message list's
                // toString form. Any other title is used as is.
                String text = title.equals(context.getString(R.string.notice))
                        ? contentBean.getMessage().toString().trim() : title;
                text = context.getString(R.string.notice_specific) + senderName + "：" + text;
                // Caps the preview. A 120-character text keeps its first 90 characters plus "...",
                // giving 93 characters; a text of 90 or fewer is unchanged.
                text = text.length() > 90 ? text.substring(0, 90) + "..." : text;
                // The relay time is sent in seconds, not milliseconds.
                long relayTime = System.currentTimeMillis() / 1000;

                // The content and the title are URL-encoded with the platform default charset
                // before sending. relayJson and receiverJson are passed exactly as returned by
                // SelectUserActivity.
                HttpManager.with(getApplication()).relayNotice(currentUserId, text,
                        URLEncoder.encode(msg_content), URLEncoder.encode(title), Long.toString(relayTime), "1", relayJson, receiverJson, new HttpCallback() {

                    @Override
                    public void onResponse(String arg0, Exception arg1) {
                        // The success toast and the dialog dismissal run on the UI thread whenever
                        // the callback fires, regardless of its arguments.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.makeText(NoticeDetailActivity.this, R.string.share_success, 0).show();
                                loadingDialog.dismiss();
                            }
                        });
                    }
                });
            } catch (Exception e) {
                // Any exception while building the request still closes the loading dialog.
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Dispatches the shared click listener by view id: the more menu, call, add to calendar and
     * back.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.title_right_panel:
                View divider = findViewById(R.id.title_panel_divider);
                // A new menu is built on each open, so its visibility states reflect links,
                // isMine, canRelay and the collected flag at that moment.
                View contentView = LayoutInflater.from(context).inflate(R.layout.popup_notice_detail_more, null);
                final PopupWindow menuWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                menuWindow.setBackgroundDrawable(new BitmapDrawable());
                TextView shareBut = (TextView) contentView.findViewById(R.id.share);
                TextView relayBut = (TextView) contentView.findViewById(R.id.relay);
                TextView copyUrlBut = (TextView) contentView.findViewById(R.id.copy_url);
                // Copy link is offered only when the notice has at least one link, because the
                // copy action uses links.get(0).
                copyUrlBut.setVisibility(links == null || links.isEmpty() ? View.GONE : View.VISIBLE);
                final CheckBox collect = (CheckBox) contentView.findViewById(R.id.collect);

                if (isMine) {
                    collect.setVisibility(View.GONE);
                } else {
                    collect.setVisibility(View.VISIBLE);
                    collect.setChecked(notice.isCollected());
                    collect.setText(notice.isCollected() ? R.string.cancel_collect_notice : R.string.collect_notice);
                    // The listener is attached after setChecked, so setting the initial state does
                    // not trigger collectNotice.
                    collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                collect.setText(R.string.cancel_collect_notice);
                            } else {
                                collect.setText(R.string.collect_notice);
                            }
                            // Sends the content bean's toString form and the msg_id along with the
                            // new state. notice is updated too, so reopening the menu shows the
                            // correct label.
                            String json = contentBean.toString();
                            String msgId = notice.getMsg_id();
                            WhistleUtils.collectNotice(NoticeDetailActivity.this, msgId, json, isChecked);
                            notice.setCollected(isChecked);
                            menuWindow.dismiss();
                        }
                    });
                }

                shareBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSharePopup();
                        menuWindow.dismiss();
                    }
                });

                if (canRelay) {
                    relayBut.setVisibility(View.VISIBLE);
                    relayBut.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            startSelectUser();
                            menuWindow.dismiss();
                        }
                    });
                } else {
                    relayBut.setVisibility(View.GONE);
                }

                copyUrlBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Devices below API level 11 lack ClipData, so they use the older text
                        // ClipboardManager.
                        int ver = Build.VERSION.SDK_INT;
                        if (ver < 11) {
                            android.text.ClipboardManager clip;
                            clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            clip.setText(links.get(0));
                        } else {
                            android.content.ClipboardManager clip;
                            clip = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            android.content.ClipData cd = android.content.ClipData.newPlainText("text", links.get(0));
                            clip.setPrimaryClip(cd);
                        }
                        ToastUtils.makeText(NoticeDetailActivity.this, R.string.copy_to_clipboard_complete, 0).show();
                        menuWindow.dismiss();
                    }
                });

                // The menu is measured before it is shown, so its width is known when computing
                // the offset.
                contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // Aligns the menu's right edge with the divider's. For example, a 1080-pixel
                // divider and a 300-pixel menu give an x-offset of 780, and the y-offset places
                // the menu below the divider.
                menuWindow.showAsDropDown(divider, divider.getWidth() - contentView.getMeasuredWidth(),
                        divider.getHeight());
                break;
            case R.id.call:
                // Collects the non-empty cellphone and then the landline.
                ArrayList<String> phones = new ArrayList<String>();
                if (!TextUtils.isEmpty(sender.getCelphone())) {
                    phones.add(sender.getCelphone());
                }
                if (!TextUtils.isEmpty(sender.getLandline())) {
                    phones.add(sender.getLandline());
                }
                // A single number is dialled straight away. With two numbers the user picks one
                // from a dialog.
                if (phones.size() == 1) {
                    CallUtils.call(this, phones.get(0));
                } else {
                    CallUtils.showCallDialog(this, phones);
                }
                break;
            case R.id.btn_notice_detail_add_calendar:
                // Passes the whole notice as JSON plus its msg_id to AddAgendaActivity.
                Intent intent = new Intent(this, AddAgendaActivity.class);
                intent.putExtra("INTENT_MSG_CONTENT", WhistleUtils.gson.toJson(notice));
                intent.putExtra("msg_id", notice.getMsg_id());
                startActivity(intent);
                break;
            case R.id.tv_notice_detail_back:
                finish();
                break;
        }
    }

    /**
     * Holds the most recently shown file popup, which FileViewClickListener and
     * FileOpenClickListener dismiss after acting.
     */
    PopupWindow filePopup;

    /**
     * Attached to the popup's open_file item. It opens an already downloaded copy of the file, or
     * else starts the download with jumpType 0.
     */
    final class FileViewClickListener implements View.OnClickListener {
        private NoticeFileInfo fileInfo;

        public FileViewClickListener(NoticeFileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }

        @Override
        public void onClick(View v) {
            // The local name comes from addFileSuffix with the file name and msg_id, so the same
            // file name in two notices maps to different paths.
            File file = new File(WhistleUtils.getDownloadDir() + File.separator
                    + WhistleUtils.addFileSuffix(this.fileInfo.getName(), notice.getMsg_id()));
            if (file.exists()) {
                FileSuffixUtils.openFile(NoticeDetailActivity.this, file);
            } else {
                startDownloadFile(fileInfo, 0);
            }
            filePopup.dismiss();
        }
    }

    /**
     * Attached to the popup's send_file item. It sends an already downloaded copy, or else starts
     * the download with jumpType 1.
     */
    final class FileOpenClickListener implements View.OnClickListener {
        private NoticeFileInfo fileInfo;

        public FileOpenClickListener(NoticeFileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }

        @Override
        public void onClick(View v) {
            File file = new File(WhistleUtils.getDownloadDir() + File.separator
                    + WhistleUtils.addFileSuffix(this.fileInfo.getName(), notice.getMsg_id()));
            if (file.exists()) {
                FileSuffixUtils.sendFile(NoticeDetailActivity.this, file);
            } else {
                startDownloadFile(fileInfo, 1);
            }
            filePopup.dismiss();
        }
    }

    /**
     * Moves the top panel between translationY 0 and -56dp according to scroll distance. A change
     * is counted only after more than 56dp of movement since the last recorded position.
     */
    @Override
    public final void onScrolled(int scrollY) {
        // -1 means no position has been recorded yet, so the first call only records the current
        // position and dif is 0.
        if (lastScrollY == -1) {
            lastScrollY = scrollY;
        }
        // Positive dif means the content moved back toward the top. For example, going from 500 to
        // 300 gives 200.
        final int dif = lastScrollY - scrollY;
        // At the very top, a panel that is mid-slide while moving upward, or one already at -56dp,
        // is animated back to translationY 0.
        if (scrollView.getScrollY() == 0) {
            if (isTopPanelMoving()) {
                if (dif > 0) {
                    if (dif >= DisplayUtils.dip2px(this, -56f)) {
                        hideTopPanel();
                    }

                }
            } else {
                if (topPanel.getTranslationY() <= DisplayUtils.dip2px(this, -56f)) {
                    hideTopPanel();
                }
            }
        }
        // With 56dp equal to 168 pixels at density 3, a dif of 200 passes this check and resets
        // the reference position. A dif of 100 does not.
        if (Math.abs(dif) > DisplayUtils.dip2px(this, 56f)) {
            lastScrollY = scrollY;
            if (isTopPanelMoving()) {
                return;
            }
            // Moving up with the panel off-screen brings it back to 0.
            if (dif > 0) {
                if (isTopPanelHidden()) {
                    hideTopPanel();
                } else {
                    return;
                }
            } else {
                // Moving down with the panel fully shown slides it to -56dp. A panel already
                // off-screen is left alone.
                if (isTopPanelHidden()) {
                    return;
                }
                final ObjectAnimator animetor = animateTopPanel(true);
                animetor.start();
            }
        }
        LogUtils.debug("NoticeDetailActivity", "dif  : " + dif);
    }

    /**
     * Any negative translation counts as hidden, including a panel partway through its slide.
     */
    private boolean isTopPanelHidden() {
        return topPanel.getTranslationY() < 0;
    }

    /**
     * The panel counts as moving when it is at neither rest position, 0 or -56dp.
     */
    private boolean isTopPanelMoving() {
        return (topPanel.getTranslationY() != 0 && topPanel
                .getTranslationY() != DisplayUtils.dip2px(this, -56f));
    }

    /**
     * Animates translationY from -56dp to 0, so despite its name this method brings the panel into
     * view.
     */
    private void hideTopPanel() {
        final ObjectAnimator animetor = animateTopPanel(false);
        animetor.start();
    }

    /**
     * true animates from 0 to -56dp, which moves the panel up out of view. false animates from
     * -56dp back to 0. Both animations take 300 ms.
     */
    private ObjectAnimator animateTopPanel(boolean visible) {
        final int from = DisplayUtils.dip2px(this, -56f);
        int start = visible ? 0 : from, end = visible ? from : 0;
        return ObjectAnimator.ofFloat(topPanel, "translationY", start, end)
                .setDuration(300);
    }

    /**
     * Appends one full-width ImageView per image path. A local file shows at once, sized to its
     * aspect ratio; otherwise the file is downloaded and displayed when the download finishes.
     */
    private void addImageViews() {
        for (int i = 0; i < imagePaths.size(); i++) {
            final ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 12 pixels are raw pixels, not dp.
            params.topMargin = 12;
            imageView.setLayoutParams(params);
            String localPath = WhistleUtils.getImagePath(imagePaths.get(i));
            File file = new File(localPath);
            if (file.exists()) {
                imageView.setImageResource(R.drawable.notice_img_default);
                // Decoding only the bounds reads the image size without allocating its pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(localPath, options);
                // For example, a 1080-pixel screen minus 32dp (96 pixels at density 3) gives a
                // width of 984. An image of 1968x1000 then scales by 0.5 to a height of 500.
                int maxWidth = DensityUtils.getScreenSize(this).x - DisplayUtils.dip2px(this, 32);
                float scale = ((float) maxWidth / (float) options.outWidth);
                int width = maxWidth;
                int height = (int) (scale * options.outHeight);
                imageView.getLayoutParams().width = width;
                imageView.getLayoutParams().height = height;
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (!localPath.startsWith("file://")) {
                    localPath = ImageDownloader.Scheme.FILE.wrap(localPath);
                }
                ImageLoader.getInstance().displayImage(localPath, imageView, ImageLoaderUtils.noticeImageOptions);
            } else {
                // Images downloaded here are displayed without the aspect-ratio sizing that local
                // files get.
                FileDownloader.download(imagePaths.get(i), localPath, new FileDownloader.SuccessCallback() {
                    @Override
                    public void onSuccess(String path) {
                        ImageLoader.getInstance().displayImage(path, imageView, ImageLoaderUtils.noticeImageOptions);
                    }
                }, true);
            }
            // Each listener keeps its own index, so the preview opens at the tapped image.
            imageView.setOnClickListener(new ImageViewListener(i));
            imageContainer.addView(imageView);
        }
    }

    /**
     * Opens NoticeImagePreviewActivity with the full list of image paths and the index of the
     * tapped image.
     */
    private class ImageViewListener implements View.OnClickListener {

        private int currentSelectedIndex;

        public ImageViewListener(int currentSelectedIndex) {
            this.currentSelectedIndex = currentSelectedIndex;
        }

        @Override
        public void onClick(View v) {
            Intent startViewPagerIntent = new Intent(NoticeDetailActivity.this, NoticeImagePreviewActivity.class);
            // The cast requires imagePaths to be an ArrayList at runtime. This holds for the empty
            // list bindNotice creates, and for contentBean's list only when it is one.
            startViewPagerIntent.putStringArrayListExtra(NoticeImagePreviewActivity.IMAGE_PATH_LIST, (ArrayList<String>) imagePaths);
            startViewPagerIntent.putExtra(NoticeImagePreviewActivity.CURRENT_SELECTED_INDEX, currentSelectedIndex);
            startActivity(startViewPagerIntent);
        }
    }
}
