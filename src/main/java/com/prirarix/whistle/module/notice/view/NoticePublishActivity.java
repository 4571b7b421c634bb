/*
 * Runs the screen for writing and sending a notice. The screen has a title, a body, a location, an
 * activity time, a signature and a signature date, plus a paged drawer of attachment pages for
 * pictures, files, a scheduled send time and a link. onCreate may read a per-account draft from
 * SharedPreferences. It points the four attachment helper instances at this activity's views, then
 * fills the receiver maps and the draft either directly or through LoadReceiversTask. A send tap
 * ends in prepareAndSend, which checks the receivers, the body and the scheduled time, then
 * uploads pictures or files first, or calls sendNotice to build the JSON content and post it
 * through HttpManager. Leaving with edits opens a popup to save, give up or cancel, and finish()
 * resets the session's receiver selection.
 */
package com.prirarix.whistle.module.notice.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirarix.fileselector.util.SelectorConstants;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.app.manager.AlbumManager;
import com.prirarix.whistle.app.manager.AppDataManager;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.db.GuideFlags;
import com.prirarix.whistle.common.entity.AuthAdhocBean;
import com.prirarix.whistle.common.entity.AuthLabelBean;
import com.prirarix.whistle.common.entity.AuthorityBean;
import com.prirarix.whistle.common.entity.AuthorityListBean;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.entity.FileResponseBean;
import com.prirarix.whistle.common.entity.LocalImageInfo;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.entity.NoticeFileInfo;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.SelectFilterBean;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.http.HttpCallback;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.common.http.HttpUrls;
import com.prirarix.whistle.http.UploadFileTask;
import com.prirarix.whistle.ui.fragment.FileAttachmentHelper;
import com.prirarix.whistle.ui.fragment.LinkAttachmentHelper;
import com.prirarix.whistle.ui.fragment.NameDialogFragment;
import com.prirarix.whistle.ui.fragment.PicAttachmentHelper;
import com.prirarix.whistle.ui.fragment.TimeAttachmentHelper;
import com.prirarix.whistle.utils.DelayClickListener;
import com.prirarix.whistle.utils.FileSuffixUtils;
import com.prirarix.whistle.common.manager.SelectionManager;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.CustomScrollView;
import com.prirarix.whistle.common.widget.NoticeFileView;
import com.prirarix.whistle.common.widget.NoticeImageView;
import com.prirarix.whistle.widget.RecentContactsView;
import com.prirarix.whistle.common.widget.ResizeRelativeLayout;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.widget.slidingdrawer.DrawerCloseListener;
import com.prirarix.whistle.widget.slidingdrawer.DrawerOpenListener;
import com.prirarix.whistle.widget.slidingdrawer.DrawerScrollListener;
import com.prirarix.whistle.widget.slidingdrawer.SlidingDrawer;
import com.prirarix.whistle.widget.timeselector.TimeSelectorDialog;
import com.prirarix.baselib.widget.AnanEditText;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.prirarix.whistle.module.notice.view.SelectedUserActivity;

/**
 * The activity is the click listener for most toolbar and selection-panel buttons and the drawer's
 * open, close and scroll listener. The package's listener and runnable classes receive it and call
 * back through its package-private static helpers below.
 */
public class NoticePublishActivity extends IphoneTitleBarActivity implements View.OnClickListener, DrawerOpenListener, DrawerCloseListener, DrawerScrollListener {
    // 收信人 时间
    TextView receiverCountText, activityTimeText, activityTimeClean;
    // 标题输入框
    AnanEditText titleEdit;
    // 落款 落款时间输入框
    AnanEditText signatureEdit, signatureDateEdit;
    // 地点 内容输入框
    AnanEditText locationEdit, contentEdit;
    // 附件布局框 选择面板 内容面板
    View attachmentPanel, selectionPanel, contentPanel;
    private RecentContactsView recentContacts;
    CustomScrollView scrollView;
    /**
     * Fixes the order for the previous and next buttons: location, title, body, signature,
     * signature date. The array is built in onCreate, and currentFocusIndex and
     * updateSelectButtons depend on this order.
     */
    AnanEditText[] focusableEdits;
    View sendView;
    ImageView previousButton, backButton;
    /**
     * Index 0 is photo, 1 is picture, 2 is file, 3 is time, 4 is link and 5 is the drawer toggle.
     * Indexes 1 to 4 switch to their "not_null" drawables once that kind of attachment exists.
     */
    public ImageView[] toolbarIcons = new ImageView[6];
    /**
     * Mirrors the attached pictures. Before each take or pick it is copied into
     * imagePicker.selectedImages, so the picker starts with these images checked.
     */
    public List<LocalImageInfo> selectedImages = new ArrayList<>();
    // Attachment Views
    ArrayList<View> attachmentViews = new ArrayList<>();
    // ViewPager Points
    private ImageView pointViews[];
    private View addButton, locationPanel;
    // Attachment Views
    private View picAttachmentView, fileAttachmentView, timeAttachmentView, linkAttachmentView;
    private AttachmentPagerAdapter attachmentAdapter;
    ViewPager attachmentPager;
    private LinearLayout pointContainer;
    SlidingDrawer attachmentDrawer;
    AppDataManager appDataManager;
    /**
     * The editor for the per-account draft file "noticestorge_" + accountId, opened in onCreate.
     * clearDraftPrefs uses it to empty the draft.
     */
    SharedPreferences.Editor preferencesEditor;
    private AlbumManager imagePicker;
    FileResponseBean fileResponse;
    NoticeBean noticeBean;
    NoticeContentBean noticeContent;
    private AuthorityBean searchAuthority;
    private String accountId;
    Context context;
    private SharedPreferences preferences;
    Intent launchIntent;

    /**
     * pendingFiles holds freshly picked or taken files until showAttachments passes them to a
     * helper. uploadFiles and picPaths are send-time snapshots filled by prepareAndSend.
     * sendNotice reads uploadFileInfos and imagePaths to build the file list and the image URLs.
     */
    ArrayList<String> pendingPaths = new ArrayList<>();
    List<NoticeFileInfo> pendingFiles = new ArrayList<>(),
            attachedFiles = new ArrayList<>(),
            uploadFiles = new ArrayList<>(),
            uploadFileInfos = new ArrayList<>();
    List<String> attachedPics = new ArrayList<>(),
            picPaths = new ArrayList<>(),
            imagePaths = new ArrayList<>();
    /**
     * Formats and parses both the activity time and the scheduled send time at minute resolution.
     * A parse failure throws ParseException, which sendNotice passes up to prepareAndSend's catch.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Receives the group named by the groupId and groupName extras; onCreate marks it selected and
     * stores it in the custom-org selection.
     */
    private CustomOrgListBean.GroupInfo groupInfo = new CustomOrgListBean.GroupInfo();

    /**
     * Each helper comes from getInstance. onCreate assigns it this activity and its views, and
     * onDestroy clears the file and picture lists held on the helpers.
     */
    FileAttachmentHelper fileAttachmentHelper = FileAttachmentHelper.getInstance();
    PicAttachmentHelper picAttachmentHelper = PicAttachmentHelper.getInstance();
    TimeAttachmentHelper timeAttachmentHelper = TimeAttachmentHelper.getInstance();
    LinkAttachmentHelper linkAttachmentHelper = LinkAttachmentHelper.getInstance();
    Dialog progressDialog;

    /**
     * The groupId and groupName launch extras; a group is preselected only when both are non-null.
     */
    private String groupNameExtra, groupIdExtra;
    /**
     * Set by loadSelectedReceivers from appDataManager and still null before it runs.
     * updateReceiverLabel and restoreDraft read their sizes, so that call has to come first.
     */
    Map<String, OrgInfoBean> selectedOrgs;
    Map<String, AuthAdhocBean> selectedAdhocs;
    Map<String, AuthLabelBean> selectedLabels;
    Map<String, OrgUserBean> selectedUsers;
    Map<String, CustomOrgListBean.GroupInfo> selectedCustomOrgs;
    /**
     * JSON strings read from the draft by loadDraft. If any of the five selection strings is
     * non-empty, onCreate runs loadTask instead of loading the receivers directly.
     */
    String orgTreeJson, selectedOrgJson, selectedAdhocJson, selectedLabelJson,
            selectedCustomOrgJson, selectedUserJson;
    /**
     * An empty string means an immediate send. prepareAndSend sets it from the time page's text,
     * and sendNotice and prepareAndSend compare it with "" before the past-time check.
     */
    public String scheduledTime = "";
    boolean sendNow = true;
    /**
     * The scheduled send time in epoch seconds, for example the parsed time in milliseconds
     * divided by 1000. It is 0 when no timed send applies, and sendNotice sends it as a decimal
     * string.
     */
    long scheduledSeconds = 0;

    /**
     * onActivityResult reapplies this value to sendView on every result, whatever the request
     * code.
     */
    boolean sendButtonEnabled, selectMode = false;
    int pendingIndex = 0;
    String pendingText = null;
    long startTime = 0;

    // Members that the program's helpers in this package (SaveNoticeTask, KeyboardResizeListener,
    // AuthorityListCallback, ...) and the options listeners in common.widget name. This editor has
    // no receipt, official-account, SMS or authority-loading options: those members keep their
    // defaults, and smsCheckBox is a box that is never shown.
    SelectionManager selectionManager;
    Map<String, List<SelectFilterBean.FilterItemBean>> selectedFilters;
    int scrollOffset;
    boolean isTimeLocationEnabled = true;
    int isReceipt, isAuthoritative;
    String receiptOptionJson, smsContent;
    int smsSendTimeFlag;
    CheckBox smsCheckBox;
    boolean isAuthor, serverSmsSendOpen, smsSendChecked, hasSavedSmsCheckState;
    View loadingView, smsSettingView, locationClearView;
    public int secondToggleState;
    private DelayClickListener fileClickListener = new FileClickListener(this);
    private DelayClickListener timeClickListener = new TimeClickListener(this);
    /**
     * A null initial value. prepareAndSend and sendNotice write its lastClickTime on every early
     * exit, so it must be assigned before a send reaches them.
     */
    DelayClickListener sendTask = null;
    HttpCallback sendCallback = new NoticeSendCallback(this);
    private RecentContactsView.OnContactsChangedListener contactsListener = new RecentContactsClickListener(this);

    // 供本包内监听器类调用的辅助方法
    static void toastServiceUnavailable(NoticePublishActivity activity) {
        activity.showToast(R.string.service_unavailable_wording);
    }

    static void notifyServiceUnavailable(NoticePublishActivity activity) {
        activity.showToast(R.string.service_unavailable_wording);
    }

    /**
     * getCurrentFocus can be null when no view has focus, so the check avoids calling clearFocus
     * on null.
     */
    static void clearCurrentFocus(NoticePublishActivity activity) {
        if (activity.getCurrentFocus() != null) {
            activity.getCurrentFocus().clearFocus();
        }
    }

    static void requestViewFocus(View view) {
        focusView(view);
    }

    static void selectPagerPoint(NoticePublishActivity activity, int position) {
        activity.selectPoint(position);
    }

    static void showCancelPopupFor(NoticePublishActivity activity, Activity target) {
        activity.showCancelPopup(target);
    }

    static void showOrderTimePicker(NoticePublishActivity activity, TextView view) {
        activity.showTimePicker(view, R.string.time_selector_title_set_order_time, true);
    }

    /**
     * The camera result replaces pendingFiles with at most one file. 20971520 bytes is 20 × 1024 ×
     * 1024, so a 26214400-byte photo only shows the 20M toast and adds nothing. A smaller one goes
     * to the picture page through showAttachments(..., false).
     */
    static void addTakenPhoto(NoticePublishActivity activity, String path) {
        activity.pendingFiles.clear();
        File file = new File(path);
        if (file.length() > 20971520L) {// 20M
            ToastUtils.makeText(activity.context, R.string.notice_img_size_limit_20m, 0).show();
        } else {
            NoticeFileInfo fileInfo = new NoticeFileInfo();
            fillFileInfo(file, fileInfo);
            activity.pendingFiles.add(fileInfo);
            activity.showAttachments(activity.pendingFiles, false);
        }
    }

    /**
     * Every picked image becomes a NoticeFileInfo and the whole batch goes to the picture page.
     * Unlike the camera path, there is no size check here.
     */
    static void addPickedImages(NoticePublishActivity activity, ArrayList<LocalImageInfo> images) {
        activity.pendingFiles.clear();
        for (LocalImageInfo image : images) {
            String imagePath = image.getImagePath();
            File file = new File(imagePath);
            NoticeFileInfo fileInfo = new NoticeFileInfo();
            fillFileInfo(file, fileInfo);
            activity.pendingFiles.add(fileInfo);
        }
        activity.showAttachments(activity.pendingFiles, false);
    }

    /**
     * Clears selectMode and always returns false, so a caller can return the result straight away.
     */
    static boolean resetSelectMode(NoticePublishActivity activity) {
        activity.selectMode = false;
        return false;
    }

    /**
     * Starts a new SaveNoticeTask on each call; an AsyncTask instance can only be executed once.
     */
    static void startBackgroundTask(NoticePublishActivity activity) {
        new SaveNoticeTask(activity).execute();
    }

    /**
     * Clears nameDialogShown and always returns false, like resetSelectMode.
     */
    static boolean resetNameDialogShown(NoticePublishActivity activity) {
        activity.nameDialogShown = false;
        return false;
    }

    static void dismissDialogOf(NoticePublishActivity activity, Dialog dialog) {
        activity.dismissDialog(dialog);
    }

    // 首尾输入框时禁用对应的切换按钮
    static void updateSelectButtons(NoticePublishActivity activity) {
        if (activity.getCurrentFocus() == activity.locationEdit) {
            activity.previousButton.setEnabled(false);
            activity.backButton.setEnabled(true);
        } else if (activity.getCurrentFocus() == activity.signatureDateEdit) {
            activity.previousButton.setEnabled(true);
            activity.backButton.setEnabled(false);
        } else {
            activity.previousButton.setEnabled(true);
            activity.backButton.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the creation time in startTime.
        startTime = System.currentTimeMillis();
        context = this;
        searchAuthority = new AuthorityBean();
        searchAuthority.setAuthority_id("search");
        setContentView(R.layout.activity_publish_notice);

        // The guide runs only while its flag is set, and it is posted to the main handler so it
        // runs after onCreate returns.
        if (GuideFlags.isEnabled("needSendNoticeGuide")) {
            application.mainHandler.post(new ShowGuideRunnable(this));
        }

        setIphoneTitle(R.string.publish_notice);
        appDataManager = application.getSessionManager();
        selectionManager = application.getSelectionManager();
        smsCheckBox = new CheckBox(this);
        accountId = WhistleApplication.getInstance().getCurrentUserId();

        // Mode 0 is MODE_PRIVATE, and the file name carries the account id, so each signed-in user
        // has a separate draft.
        preferences = getSharedPreferences("noticestorge_" + accountId, 0);
        preferencesEditor = preferences.edit();
        imagePicker = application.activityCallback;

        // Builds the file page: the helper gets the page's grid, this activity and a full-screen
        // popup, then initAdapter binds the grid. The page is added to the pager only later, by
        // showFileAttachments.
        View fileView = View.inflate(context, R.layout.notice_attachment_edit_view, null);
        fileAttachmentHelper.gridView = (GridView) fileView.findViewById(R.id.file_container);
        fileAttachmentHelper.activity = (NoticePublishActivity) context;
        fileAttachmentHelper.popupView = LayoutInflater.from(fileAttachmentHelper.activity)
                .inflate(R.layout.popup_custom_org_detail, null);
        fileAttachmentHelper.popupWindow = new PopupWindow(fileAttachmentHelper.popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fileAttachmentHelper.initAdapter();
        fileAttachmentView = fileView;

        // Builds the picture page the same way as the file page; showPicAttachments adds it to the
        // pager.
        View picView = View.inflate(context, R.layout.notice_pic_edit_view, null);
        picAttachmentHelper.gridView = (GridView) picView.findViewById(R.id.file_container);
        picAttachmentHelper.activity = (NoticePublishActivity) context;
        picAttachmentHelper.popupView = LayoutInflater.from(picAttachmentHelper.activity)
                .inflate(R.layout.popup_custom_org_detail, null);
        picAttachmentHelper.popupWindow = new PopupWindow(picAttachmentHelper.popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        picAttachmentHelper.initAdapter();
        picAttachmentView = picView;

        // The time page's clean button uses the helper's own listener; its content text gets
        // TimeTextClickListener further down.
        timeAttachmentHelper.activity = (NoticePublishActivity) context;
        View timeView = View.inflate(context, R.layout.notice_time_edit_view, null);
        timeAttachmentHelper.contentText = (TextView) timeView.findViewById(R.id.notice_time_edit_content);
        timeAttachmentHelper.cleanButton = (TextView) timeView.findViewById(R.id.notice_time_clean);
        timeAttachmentHelper.cleanButton.setOnClickListener(timeAttachmentHelper.cleanClickListener);
        timeAttachmentView = timeView;

        linkAttachmentHelper.activity = (NoticePublishActivity) context;
        View linkView = View.inflate(context, R.layout.notice_link_edit_view, null);
        linkAttachmentHelper.contentText = (TextView) linkView.findViewById(R.id.notice_link_edit_content);
        linkAttachmentHelper.cleanButton = (TextView) linkView.findViewById(R.id.notice_link_clean);
        linkAttachmentHelper.cleanButton.setOnClickListener(linkAttachmentHelper.cleanClickListener);
        linkAttachmentView = linkView;

        // windowSize is a two-element array owned by KeyboardResizeListener and shared across its
        // size callbacks.
        ResizeRelativeLayout resizeLayout = (ResizeRelativeLayout) findViewById(R.id.activity_root);
        final int[] windowSize = new int[2];
        resizeLayout.sizeChangedListener = new KeyboardResizeListener(this, windowSize);
        // The adapter is created while attachmentViews is still empty; restoreDraft and the show
        // methods fill the list later.
        attachmentAdapter = new AttachmentPagerAdapter(attachmentViews);
        launchIntent = getIntent();
        // 群组id和名称
        groupIdExtra = launchIntent.getStringExtra("groupId");
        groupNameExtra = launchIntent.getStringExtra("groupName");

        // Both extras are needed. The draft is read first, then the group is marked selected and
        // put into the session's custom-org map under its id.
        if (groupIdExtra != null && groupNameExtra != null) {// 同步指定的组草稿数据
            loadDraft();//展示保存的草稿
            groupInfo.setGroup_id(groupIdExtra);
            groupInfo.setGroup_name(groupNameExtra);
            groupInfo.setSelected(true);
            appDataManager.getSelectedCustomOrgs().put(groupIdExtra, groupInfo);
        }

        // Reads the draft again unless FROM_CUSTOM_ORG is true. loadDraft empties the stored keys
        // after each read.
        if (!launchIntent.getBooleanExtra("FROM_CUSTOM_ORG", false)) {
            loadDraft();//展示保存的草稿
        }
        scrollView = (CustomScrollView) findViewById(R.id.notice_publish_scrollview);
        contentPanel = findViewById(R.id.notice_content_panel);
        receiverCountText = (TextView) findViewById(R.id.receiver_count);
        addButton = findViewById(R.id.add_btn);
        titleEdit = (AnanEditText) findViewById(R.id.notice_title);
        // The default title is the notice string. hasUnsavedChanges and sendNotice compare against
        // this same string, and a title left at the default sends the body as the push text.
        titleEdit.setText(context.getString(R.string.notice));
        titleEdit.setOnEditorActionListener(new EnterKeyListener(this));
        // The length caps are 60 for the title, 8000 for the body, 40 for the location, 80 for the
        // signature and 24 for the signature date.
        setInputLimit(titleEdit, 60);
        contentEdit = (AnanEditText) findViewById(R.id.notice_content_detail);
        setInputLimit(contentEdit, 8000);
        activityTimeText = (TextView) findViewById(R.id.notice_activity_time);
        activityTimeClean = (TextView) findViewById(R.id.notice_activity_time_clean);
        recentContacts = (RecentContactsView) findViewById(R.id.rc_notice_publish);
        attachmentPager = (ViewPager) findViewById(R.id.attachment_fragment_container);
        pointContainer = (LinearLayout) findViewById(R.id.point_panel);
        locationEdit = (AnanEditText) findViewById(R.id.notice_activity_location);
        setInputLimit(locationEdit, 40);
        locationEdit.setOnClickListener(this);

        signatureEdit = (AnanEditText) findViewById(R.id.notice_content_signature);
        setInputLimit(signatureEdit, 80);

        // 默认落款：第一个组织名 + 用户名
        String userName = application.getCurrentUser().getName();
        // The signature is the first org's name, a space and the user name, so org "A" and user
        // "B" give "A B". A user with no orgs gets the user name alone.
        signatureEdit.setText(!WhistleApplication.getInstance().getCurrentUser().getOrg().isEmpty()
                && WhistleApplication.getInstance().getCurrentUser().getOrg().size() > 0
                ? ((OrgInfoBean) WhistleApplication.getInstance().getCurrentUser().getOrg().get(0)).getName()
                + " " + userName : userName);
        // Captured so hasUnsavedChanges can tell whether the default signature was edited;
        // originalSignatureDate plays the same role for the date.
        originalSignature = signatureEdit.getText().toString();

        signatureDateEdit = (AnanEditText) findViewById(R.id.notice_content_signature_date);
        // The signature date defaults to today in yyyy-MM-dd form.
        signatureDateEdit.setText(dateFormat.format(new Date()));
        originalSignatureDate = signatureDateEdit.getText().toString();
        setInputLimit(signatureDateEdit, 24);

        locationPanel = findViewById(R.id.notice_time_loaction_panel);
        attachmentDrawer = (SlidingDrawer) findViewById(R.id.vertical_drawer_activity_sliding_drawer_vertical_drawer);

        // 切换附件抽屉的展开状态
        attachmentDrawer.animateToggle();

        recentContacts.listener = contactsListener;
        receiverCountText.setOnClickListener(this);
        addButton.setOnClickListener(addClickListener);// + 收信人
        activityTimeText.setOnClickListener(this);
        attachmentDrawer.setOnDrawerOpenListener(this);
        attachmentDrawer.setOnDrawerCloseListener(this);
        attachmentDrawer.setOnDrawerScrollListener(this);
        activityTimeClean.setOnClickListener(this);

        attachmentPanel = findViewById(R.id.attachment_edit_panel);
        selectionPanel = findViewById(R.id.select_panel);

        toolbarIcons[0] = (ImageView) findViewById(R.id.photo_edit);//拍照
        toolbarIcons[0].setOnClickListener(this);

        toolbarIcons[1] = (ImageView) findViewById(R.id.pic_edit);//选图
        toolbarIcons[1].setOnClickListener(this);

        toolbarIcons[2] = (ImageView) findViewById(R.id.file_edit);//添加文件
        // The file and time buttons use delayed click listeners, while the other toolbar buttons
        // go through onClick.
        toolbarIcons[2].setOnClickListener(fileClickListener);

        toolbarIcons[3] = (ImageView) findViewById(R.id.time_edit);//添加时间
        toolbarIcons[3].setOnClickListener(timeClickListener);

        toolbarIcons[4] = (ImageView) findViewById(R.id.link_edit);//添加链接
        toolbarIcons[4].setOnClickListener(this);

        toolbarIcons[5] = (ImageView) findViewById(R.id.drawer_edit);
        toolbarIcons[5].setOnClickListener(this);

        // Tapping an existing time or link opens its own editor through these listeners.
        timeAttachmentHelper.contentText.setOnClickListener(new TimeTextClickListener(this));
        linkAttachmentHelper.contentText.setOnClickListener(new LinkTextClickListener(this));
        findViewById(R.id.select_done).setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.select_back);
        backButton.setOnClickListener(this);
        previousButton = (ImageView) findViewById(R.id.select_previous);
        previousButton.setOnClickListener(this);
        findViewById(R.id.select_more).setOnClickListener(this);

        // This order drives the previous and next navigation in onClick.
        focusableEdits = new AnanEditText[]{locationEdit, titleEdit, contentEdit, signatureEdit, signatureDateEdit};

        // A single watcher listens to both the receiver label and the body, the two inputs
        // restoreDraft checks to enable sending.
        SubmitEnableWatcher contentWatcher = new SubmitEnableWatcher(this);
        receiverCountText.addTextChangedListener(contentWatcher);
        contentEdit.addTextChangedListener(contentWatcher);

        FocusListener focusListener = new FocusListener(this);
        locationEdit.setOnFocusChangeListener(focusListener);
        titleEdit.setOnFocusChangeListener(focusListener);
        contentEdit.setOnFocusChangeListener(focusListener);
        signatureEdit.setOnFocusChangeListener(focusListener);
        signatureDateEdit.setOnFocusChangeListener(focusListener);

        attachmentPager.setAdapter(attachmentAdapter);
        attachmentPager.setCurrentItem(0);
        attachmentPager.setOnPageChangeListener(new PageChangeListener(this));
        // The page list is still empty here, so the dot bar is hidden until a page is added.
        refreshPoints();

        // When the draft has no stored selection, everything is loaded and restored synchronously;
        // otherwise LoadReceiversTask takes over.
        if (TextUtils.isEmpty(selectedOrgJson) && TextUtils.isEmpty(selectedCustomOrgJson)
                && TextUtils.isEmpty(selectedUserJson) && TextUtils.isEmpty(selectedAdhocJson)
                && TextUtils.isEmpty(selectedLabelJson)) {//当前选择数据为空
            loadSelectedReceivers();
            updateRecentContacts();
            restoreDraft();
        } else {
            loadTask.execute();
        }
    }

    /**
     * Created with the field initializers, before onCreate runs, so the instance exists when
     * onCreate calls execute on it.
     */
    private AsyncTask<Void, Void, Void> loadTask = new LoadReceiversTask(this);

    // 获取数据到本地集合
    final void loadSelectedReceivers() {
        // Takes the five receiver maps from appDataManager and the filters from selectionManager.
        // Each selected custom group whose id chatGroupManager finds gets that record's current
        // name; unknown ids keep the stored name.
        selectedOrgs = appDataManager.getSelectedOrgs();
        selectedUsers = appDataManager.getSelectedUsers();
        selectedCustomOrgs = appDataManager.getSelectedCustomOrgs();
        selectedAdhocs = appDataManager.getSelectedAdhocs();
        selectedLabels = appDataManager.getSelectedLabels();
        selectedFilters = selectionManager.getFilterMap();
        if (selectedCustomOrgs.size() > 0) {
            for (Map.Entry<String, CustomOrgListBean.GroupInfo> entry : selectedCustomOrgs.entrySet()) {
                CustomOrgListBean.GroupInfo info = application.chatGroupManager.findGroup(entry.getKey());
                if (info != null) {
                    entry.getValue().setGroup_name(info.getGroup_name());
                }
            }
        }
    }

    @Override
    protected View createLeftView() {
        // The left title-bar button reads "cancel" and hands off to CancelClickListener.
        View view = generateTextLeftView(R.string.cancel);
        view.setOnClickListener(new CancelClickListener(this));
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 还原草稿箱内容展示
     */
    private void loadDraft() {
        // Missing keys fall back to "{}" and "", so with no draft the NoticeBean is empty and the
        // selection strings are empty. If msg_content is null, Gson returns null and restoreDraft
        // skips its content block.
        SharedPreferences draftPrefernce = getSharedPreferences("noticestorge_" + accountId, 0);
        noticeBeanJson = draftPrefernce.getString("notice_bean", "{}");
        noticeBean = WhistleUtils.gson.fromJson(noticeBeanJson, NoticeBean.class);
        noticeContent = WhistleUtils.gson.fromJson(noticeBean.getMsg_content(), NoticeContentBean.class);

        orgTreeJson = draftPrefernce.getString("ORG_TREE", "");
        selectedOrgJson = draftPrefernce.getString("SELECT_ORG_JSON", "");
        selectedAdhocJson = draftPrefernce.getString("SELECT_ADHOC_JSON", "");
        selectedLabelJson = draftPrefernce.getString("SELECT_LABEL_JSON", "");
        selectedCustomOrgJson = draftPrefernce.getString("SELECT_CUSTOM_ORG_JSON", "");
        selectedUserJson = draftPrefernce.getString("SELECT_USER_JSON", "");
        // The stored draft is wiped right after it is read, so it survives only until it is saved
        // again.
        clearDraftPrefs();
    }

    /**
     * A linear scan that returns the index of the focused edit, or -1 when focus is on anything
     * else. onClick calls it several times per tap.
     */
    private int currentFocusIndex() {
        for (int i = 0; i < focusableEdits.length; i++) {
            if (getCurrentFocus().equals(focusableEdits[i])) {
                return i;
            }
        }
        return -1;
    }

    private static void setInputLimit(AnanEditText text, int maxLength) {
        text.setMaxLength(maxLength);
        text.setInputLimited(true);
    }

    /**
     * Hides the recent-contacts strip when the group manager reports none; otherwise refreshes its
     * check states against the current selection.
     */
    final void updateRecentContacts() {
        if (application.groupManager.hasRecentContacts()) {
            recentContacts.refreshCheckStates();
        } else {
            recentContacts.setVisibility(View.GONE);
        }
    }

    final void restoreDraft() {
        updateReceiverLabel();
        // Sending starts enabled only with a non-blank body and at least one org, custom group or
        // user. Adhocs and labels are left out of this sum, so a body "x" with one label alone
        // leaves it disabled.
        sendView.setEnabled(!TextUtils.isEmpty(contentEdit.getText().toString().trim())
                && (selectedOrgs.size() + selectedCustomOrgs.size() + selectedUsers.size()) > 0);

        if (noticeContent != null) {
            if (noticeContent.getMessage() != null && !noticeContent.getMessage().isEmpty()) {
                // Only the first element of the stored message list goes into the body.
                contentEdit.setText(noticeContent.getMessage().get(0));
            }
            if (noticeContent.getLocation() != null && !noticeContent.getLocation().isEmpty()) {
                locationEdit.setText(noticeContent.getLocation());
                locationPanel.setVisibility(View.VISIBLE);
            }
            // A stored time of 0 means no activity time, so the field and its clear button stay as
            // they are.
            if (noticeContent.getTime() != 0) {
                activityTimeText.setText(dateTimeFormat.format(noticeContent.getTime()).toString());
                activityTimeClean.setVisibility(View.VISIBLE);
            }
            signatureEdit.setText(noticeContent.getSignature());
            signatureDateEdit.setText(noticeContent.getSignatureTime());

            // The first stored link fills the link page. Then the pager jumps to the last page,
            // which showLinkAttachment makes the link, and the drawer opens.
            if (noticeContent.getEt_link() != null && !noticeContent.getEt_link().isEmpty()) {
                linkAttachmentHelper.contentText.setText(noticeContent.getEt_link().get(0));
                showLinkAttachment();
                if (attachmentViews.size() > 0) {
                    attachmentPager.setCurrentItem(attachmentViews.size() - 1);
                    attachmentDrawer.animateOpen();
                }
            }

            // A non-zero send_time restores the scheduled send: the formatted text fills the time
            // page and is also copied into scheduledTime.
            if (noticeBean.getSend_time() != 0 && !TextUtils.isEmpty(noticeBean.getSend_time() + "")) {
                timeAttachmentHelper.contentText.setText(dateTimeFormat.format(noticeBean.getSend_time()).toString());
                scheduledTime = timeAttachmentHelper.contentText.getText().toString();
                showTimeAttachment();
            }
            // All stored paths go into the picture helper and selectedImages. Only files still on
            // disk get a grid row with icon, name, size and path.
            if (noticeContent.getImg_path() != null && !noticeContent.getImg_path().isEmpty()) {
                picAttachmentHelper.imagePaths.addAll(noticeContent.getImg_path());
                for (String path : noticeContent.getImg_path()) {
                    File file = new File(path);
                    if (file.exists()) {
                        NoticeFileInfo fileInfo = new NoticeFileInfo();
                        fillFileInfo(file, fileInfo);
                        Map<String, Object> map = new HashMap<>();
                        map.put("image", FileSuffixUtils.getIcon(fileInfo));
                        map.put("name", fileInfo.getName());
                        map.put("size", String.valueOf(FileSuffixUtils
                                .formatSize(fileInfo.getSize()))); // 文件大小单位转化
                        map.put("file_path", fileInfo.getPath());
                        picAttachmentHelper.imageItems.add(map);
                    }
                }
                for (String path : noticeContent.getImg_path()) {
                    LocalImageInfo info = new LocalImageInfo();
                    info.setImagePath(path);
                    info.setSelected(true);
                    selectedImages.add(info);
                }
            }
            // The files are restored like the pictures: every entry is kept in files, but a row is
            // built only when its path still exists.
            if (noticeContent.getFile() != null && !noticeContent.getFile().isEmpty()) {
                fileAttachmentHelper.files.addAll(noticeContent.getFile());
                for (int i = 0; i < noticeContent.getFile().size(); i++) {
                    NoticeFileInfo fileInfo = noticeContent.getFile().get(i);
                    if (new File(fileInfo.getPath()).exists()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("image", FileSuffixUtils.getIcon(fileInfo));
                        map.put("name", fileInfo.getName());
                        map.put("size", String.valueOf(FileSuffixUtils
                                .formatSize(fileInfo.getSize()))); // 文件大小单位转化
                        map.put("file_path", fileInfo.getPath());
                        fileAttachmentHelper.fileItems.add(map);
                    }

                }
            }

            // Each page is shown only if at least one row was built. The icon switch also needs
            // the backing list to be non-empty.
            if (!fileAttachmentHelper.fileItems.isEmpty()) {
                showFileAttachments();
                if (!fileAttachmentHelper.files.isEmpty()) {
                    toolbarIcons[2].setImageResource(R.drawable.notice_publish_attachment_file_not_null);
                }
            }
            if (!picAttachmentHelper.imageItems.isEmpty()) {
                showPicAttachments();
                if (!picAttachmentHelper.imagePaths.isEmpty()) {
                    toolbarIcons[1].setImageResource(R.drawable.notice_publish_attachment_pic_not_null);
                }
            }

        }
        // The title is taken from the draft only when real JSON was read; the "{}" fallback keeps
        // the default title.
        if (noticeBeanJson != null && !noticeBeanJson.equals("{}") && noticeBean != null) {//草稿标题
            titleEdit.setText(noticeBean.getTitle());
        }

        // After 100 ms, one of two runnables runs, chosen by whether any attachment page now
        // exists.
        if (attachmentViews.size() <= 0) {
            new Handler().postDelayed(new EmptyAttachmentsRunnable(this), 100);
        } else {
            new Handler().postDelayed(new AttachmentsShownRunnable(this), 100);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private String noticeBeanJson, originalSignature, originalSignatureDate;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helpers outlive this activity, so their picture and file lists are cleared here to
        // start the next editor empty.
        imagePicker.release();
        fileAttachmentHelper.clear();
        picAttachmentHelper.imagePaths.clear();
        picAttachmentHelper.imageItems.clear();
        dismissDialog(progressDialog);
    }

    /**
     * Raised by showNameDialog and lowered by setLinkText and resetNameDialogShown.
     */
    boolean nameDialogShown = false;

    @Override
    protected View createRightView() {
        // sendView is assigned only here, and restoreDraft and onActivityResult both dereference
        // it.
        sendView = generateTextRightView(R.string.send);
        View.OnClickListener sendListener = new SendClickListener(this);
        sendView.setOnClickListener(sendListener);
        return sendView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.receiver_count: {
                Intent intent = new Intent(context, SelectedUserActivity.class);
                // Request code 124 returns to onActivityResult, which refreshes the label and the
                // recent contacts on RESULT_OK.
                startActivityForResult(intent, 124);
                break;
            }
            case R.id.notice_activity_time: {
                // The activity time picker passes false as hasNoTime, while the order-time picker
                // in showOrderTimePicker passes true.
                showTimePicker(activityTimeText, R.string.time_selector_title_add_time, false);
                break;
            }
            case R.id.notice_activity_time_clean: {
                activityTimeText.setText("");
                activityTimeClean.setVisibility(View.GONE);
                break;
            }
            case R.id.photo_edit: {//拍照

                // A photo can be taken only while fewer than 5 picture rows exist; at 5 the limit
                // toast shows and onClick returns.
                if (picAttachmentHelper.imageItems.size() >= 5) {
                    ToastUtils.makeText(context,
                            R.string.notice_pic_limit_5, 0).show();
                    return;
                }
                // Images deleted from disk are pruned first, so the picker is not handed paths
                // that no longer exist.
                removeMissingImages();
                imagePicker.selectedImages.clear();
                imagePicker.selectedImages.addAll(selectedImages);
                imagePicker.takePhoto(NoticePublishActivity.this, new PhotoPickListener(this));
                break;
            }
            case R.id.pic_edit: {//选图
                removeMissingImages();
                imagePicker.selectedImages.clear();
                imagePicker.selectedImages.addAll(selectedImages);
                // The album picker is capped at 5 selections, matching the camera limit.
                imagePicker.pickImages(NoticePublishActivity.this, 5, new PicPickListener(this));
                break;
            }
            case R.id.link_edit: {
                showNameDialog();
                break;
            }
            case R.id.drawer_edit: {
                // Before opening, the empty-state panel is synced with the page list, so an empty
                // drawer shows its default hint.
                if (attachmentDrawer.isOpened()) {
                    attachmentDrawer.animateClose();
                } else {
                    updateAttachmentDefault();
                    attachmentDrawer.animateOpen();
                }
                break;
            }
            case R.id.select_previous: {
                // Moves focus one step back in focusableEdits with the caret at the end, so focus
                // on the body (index 2) moves to the title (index 1). Nothing happens on the first
                // edit or when focus is elsewhere.
                if (currentFocusIndex() != -1 && currentFocusIndex() > 0) {
                    AnanEditText text = focusableEdits[currentFocusIndex() - 1];
                    text.requestFocus();
                    text.setSelection(text.getText().length());
                }
                break;
            }
            case R.id.select_back: {
                // The mirror of "previous": focus moves one step forward unless it is already on
                // the last edit or outside the list.
                if (currentFocusIndex() != -1 && currentFocusIndex() < focusableEdits.length - 1) {
                    AnanEditText text = focusableEdits[currentFocusIndex() + 1];
                    text.requestFocus();
                    text.setSelection(text.getText().length());
                }
                break;
            }
            case R.id.select_more: {
                // Focus is parked on the title view and the selection panel is hidden before the
                // delayed runnable runs 100 ms later. select_done does the same but leaves
                // selectMode false.
                selectMode = true;
                focusView(titleView);
                selectionPanel.setVisibility(View.GONE);
                application.mainHandler.postDelayed(new SelectMoreRunnable(this), 100);
                break;
            }
            case R.id.select_done: {
                selectMode = false;
                focusView(titleView);
                selectionPanel.setVisibility(View.GONE);
                application.mainHandler.postDelayed(new SelectDoneRunnable(this), 100);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Missing images are collected first and removed afterwards, which avoids changing
     * selectedImages while iterating over it. If no pictures remain, the icon resets and the
     * picture page (type 0) is removed.
     */
    private void removeMissingImages() {
        List<LocalImageInfo> removeImages = new ArrayList<>();
        for (LocalImageInfo localImage : selectedImages) {
            if (!new File(localImage.getImagePath()).exists()) {
                removeImages.add(localImage);
            }
        }
        if (!removeImages.isEmpty()) {
            selectedImages.removeAll(removeImages);
            for (LocalImageInfo image : removeImages) {
                picAttachmentHelper.removeImage(image.getImagePath());
            }
            picAttachmentHelper.adapter.notifyDataSetChanged();
            if (picAttachmentHelper.imagePaths.isEmpty()) {
                toolbarIcons[1].setImageResource(R.drawable.notice_publish_attachment_pic_sel);
                removeAttachment(0);
            }
        }
    }

    final void sendNotice() throws Exception {
        // This local NoticeContentBean shadows the noticeBean field, and only the local one is
        // serialized.
        NoticeContentBean noticeBean = new NoticeContentBean();
        List<String> imglist = new ArrayList<>();
        List<String> etlinklist = new ArrayList<>();
        List<String> msglist = new ArrayList<>();
        List<NoticeFileInfo> filelist = new ArrayList<>();
        NoticeFileInfo noticeFile;
        // Each uploaded file's type, path, name and size are copied into new NoticeFileInfo
        // objects for the content JSON.
        for (int i = 0; i < uploadFileInfos.size(); i++) {
            noticeFile = new NoticeFileInfo();
            noticeFile.setType(uploadFileInfos.get(i).getType());
            noticeFile.setPath(uploadFileInfos.get(i).getPath());
            noticeFile.setName(uploadFileInfos.get(i).getName());
            noticeFile.setSize(uploadFileInfos.get(i).getSize());
            filelist.add(noticeFile);
        }

        msglist.add(contentEdit.getText().toString());
        // The link list always has exactly one element, "" when there is no link page text.
        if (linkAttachmentHelper.contentText != null) {
            etlinklist.add(TextUtils.isEmpty(linkAttachmentHelper.contentText.getText()) ? ""
                    : linkAttachmentHelper.contentText.getText().toString());
        } else {
            etlinklist.add("");
        }
        // Each uploaded image path is prefixed with HttpUrls.getFileUrl() to form its URL in the
        // content.
        for (int i = 0; i < imagePaths.size(); i++) {
            imglist.add(HttpUrls.getFileUrl() + imagePaths.get(i));
        }
        noticeBean.setImg_path(imglist);
        noticeBean.setEt_link(etlinklist);
        noticeBean.setFile(filelist);
        noticeBean.setMessage(msglist);// 内容框
        noticeBean.setLocation(locationEdit.getText().toString());// 地点
        noticeBean.setSignature(signatureEdit.getText().toString());// 落款
        noticeBean.setSignatureTime(signatureDateEdit.getText().toString());// 落款时间
        // An empty activity time is sent as 0; otherwise the text is parsed to epoch milliseconds,
        // and a ParseException leaves through the throws clause.
        noticeBean
                .setTime(TextUtils.isEmpty(activityTimeText.getText()) ? 0 : dateTimeFormat.parse(activityTimeText.getText().toString())
                        .getTime());
        // 通知内容数据结构
        String MessageContent = WhistleUtils.gson.toJson(noticeBean);
        String sender_id = WhistleApplication.getInstance().getCurrentUser().getUser_id();
        String sender_name = WhistleApplication.getInstance().getCurrentUser().getName();

        String title;
        // A blank title falls back to the default notice string.
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            title = WhistleApplication.getInstance().getString(R.string.notice);
        } else {
            title = titleEdit.getText().toString();
        }
        // 标题为默认值时推送内容改用正文
        String pushContent = title.equals(context.getString(R.string.notice))
                ? contentEdit.getText().toString().trim() : title;
        // The push title is the prefix, the sender's name, "：" and the push content. Anything over
        // 90 characters is cut to 90 plus "...", so a 120-character title becomes 93 characters.
        String push_title = context.getString(R.string.notice_specific) + sender_name + "："
                + pushContent;
        if (push_title.length() > 90) {
            push_title = push_title.substring(0, 90) + "...";
        }
        String dst_receiver_ids = appDataManager.getReceiverIds(110);
        // The content JSON and the title are URL-encoded with the single-argument
        // URLEncoder.encode before being posted.
        String msgcontent = URLEncoder.encode(MessageContent);
        title = URLEncoder.encode(title);
        taskId = appDataManager.getTaskId();

        // The past-time check is repeated here. On failure it closes the dialog and resets
        // lastClickTime the same way prepareAndSend does.
        if (scheduledTime != "" && scheduledSeconds < (new Date().getTime() / 1000)) {
            ToastUtils
                    .makeGlobalText(context.getString(R.string.order_time_before_now), 0).show();
            dismissDialog(progressDialog);
            sendTask.lastClickTime = 0;
            return;
        } else {
            // sendNow is sent as "1" or "0", and the server's answer goes to sendCallback.
            HttpManager
                    .getInstance(getApplication()).publishNotice(sender_id, push_title, msgcontent, title,
                    Long.toString(scheduledSeconds), sendNow ? "1" : "0", dst_receiver_ids, taskId, sendCallback);
        }
    }

    private String taskId;

    final void showTimePicker(final TextView view, int titleId, final boolean hasNoTime) {
        // The dialog opens on the view's current text, and TimePickedListener gets the target view
        // and the hasNoTime flag.
        TimeSelectorDialog dialog = new TimeSelectorDialog(this, view.getText().toString(), titleId);
        dialog.timeSelectedListener = new TimePickedListener(this, view, hasNoTime);
    }

    final void uploadPics() {
        // Picture upload runs on the worker handler, off the main thread.
        application.workerHandler.post(new UploadImagesRunnable(this));
    }

    /**
     * Uploads only the first entry of uploadFiles under request id 200001. prepareAndSend calls
     * this only when uploadFiles is non-empty and there are no pictures.
     */
    final void uploadFile() {
        HttpTask request = new HttpTask(200001, HttpUrls.getUploadUrl(),
                uploadFiles.get(0).getPath(), sendCallback);
        new UploadFileTask(request, this).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The stored enabled state is put back on every return from another screen.
        sendView.setEnabled(sendButtonEnabled);
        switch (requestCode) {
            case 124: {
                if (resultCode == RESULT_OK) {
                    updateReceiverLabel();
                    recentContacts.refreshCheckStates();
                }
                break;
            }
            case 127: {
                if (resultCode == RESULT_OK) {
                    // On RESULT_OK the file selector's paths replace the whole file list: files
                    // and pendingFiles are cleared, and showAttachments(..., true) rebuilds both
                    // helper lists.
                    ArrayList<String> paths = data.getStringArrayListExtra(SelectorConstants.EXTRA_SELECTED_PATHS);
                    fileAttachmentHelper.files.clear();
                    pendingFiles.clear();
                    for (String path : paths) {
                        File file = new File(path);
                        NoticeFileInfo fileInfo = new NoticeFileInfo();
                        fillFileInfo(file, fileInfo);
                        pendingFiles.add(fileInfo);
                    }
                    showAttachments(pendingFiles, true);
                }
                break;
            }
            default: {
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    final void updateReceiverLabel() {
        // The label shows one name from the first non-empty category, checked in this order: orgs,
        // adhocs, labels, custom groups, users. Each loop takes its first value and breaks. Which
        // entry counts as first depends on the map's iteration order.
        String name = "";
        if (selectedOrgs.size() > 0) {
            for (OrgInfoBean info : selectedOrgs.values()) {
                if (name.isEmpty()) {
                    name = info.getName();
                } else {
                    break;
                }
            }
        } else if (selectedAdhocs.size() > 0) {
            for (AuthAdhocBean info : selectedAdhocs.values()) {
                if (name.isEmpty()) {
                    name = info.getName();
                } else {
                    break;
                }
            }
        } else if (selectedLabels.size() > 0) {
            for (AuthLabelBean info : selectedLabels.values()) {
                if (name.isEmpty()) {
                    name = info.getName();
                } else {
                    break;
                }
            }
        } else if (selectedCustomOrgs.size() > 0) {
            for (CustomOrgListBean.GroupInfo info : selectedCustomOrgs.values()) {
                if (name.isEmpty()) {
                    name = info.getGroup_name();
                } else {
                    break;
                }
            }
        } else if (selectedUsers.size() > 0) {
            for (OrgUserBean info : selectedUsers.values()) {
                if (name.isEmpty()) {
                    name = info.getName();
                } else {
                    break;
                }
            }
        }
        // With 2 orgs and 1 user the label shows the first org's name, and the total of 3 makes
        // the extra "more" view visible. With no receivers at all, the label row is hidden.
        int selectCount = selectedOrgs.size() + selectedAdhocs.size() + selectedLabels.size()
                + selectedCustomOrgs.size() + selectedUsers.size();
        if (selectCount > 1) {//超过1
            findViewById(R.id.receiver_count_default_last).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.receiver_count_default_last).setVisibility(View.GONE);
        }
        if (!name.isEmpty()) {
            ((ViewGroup) receiverCountText.getParent()).setVisibility(View.VISIBLE);
            receiverCountText.setText(name);
        } else {
            ((ViewGroup) receiverCountText.getParent()).setVisibility(View.GONE);
            receiverCountText.setText(name);
        }
    }

    private static void fillFileInfo(File file, NoticeFileInfo fileInfo) {
        fileInfo.setPath(file.getPath());
        fileInfo.setName(file.getName());
        fileInfo.setSize(file.length());
        // The type is the text after the last dot, so "report.pdf" gives "pdf". A name with no dot
        // gives lastIndexOf -1, so substring(0) returns the whole name, as in "README".
        fileInfo.setType(file.getName().substring(file.getName().lastIndexOf(".") + 1));
    }

    private void showAttachments(List<NoticeFileInfo> fileInfos, boolean isFileAttachment) {
        // The file branch replaces both helper lists and rebuilds the adapter, while the picture
        // branch adds through the helper.
        if (isFileAttachment) {
            List<Map<String, Object>> fileItems = new ArrayList<>();
            for (NoticeFileInfo fileInfo : fileInfos) {
                Map<String, Object> map = new HashMap<>();
                map.put(fileAttachmentHelper.keys[0], FileSuffixUtils.getIcon(fileInfo));
                map.put(fileAttachmentHelper.keys[1], fileInfo.getName());
                map.put(fileAttachmentHelper.keys[2], String.valueOf(FileSuffixUtils
                        .formatSize(fileInfo.getSize()))); // 文件大小单位转化
                map.put("file_path", fileInfo.getPath());
                fileItems.add(map);
            }
            fileAttachmentHelper.fileItems.clear();
            fileAttachmentHelper.fileItems.addAll(fileItems);
            fileAttachmentHelper.files.clear();
            fileAttachmentHelper.files.addAll(fileInfos);
            fileAttachmentHelper.initAdapter();
            showFileAttachments();
        } else {
            picAttachmentHelper.addImages(fileInfos);
            showPicAttachments();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts; held-key repeats are not handled. A handled press is
        // consumed, so the default back handling does not follow.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // The keyboard is hidden first, so it is not left over the popup or the closing
            // screen.
            WhistleUtils.hideSoftInput(context);
            if (hasUnsavedChanges()) {
                showCancelPopup(this);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    final boolean hasUnsavedChanges() {
        // Any one condition counts as unsaved: an edited signature or date, selected receivers,
        // time or link text, a body, a non-default title, an activity time, a location, or any
        // attached file or picture.
        return !(signatureEdit.getText().toString().equals(originalSignature)
                && signatureDateEdit.getText().toString().equals(originalSignatureDate))
                || AppDataManager.hasSelectedReceivers()
                || !TextUtils.isEmpty(timeAttachmentHelper.contentText.getText())
                || !TextUtils.isEmpty(linkAttachmentHelper.contentText.getText())
                || !TextUtils.isEmpty(contentEdit.getText())
                || !titleEdit.getText().toString().equals(getString(R.string.notice))
                || !TextUtils.isEmpty(activityTimeText.getText())
                || !TextUtils.isEmpty(locationEdit.getText())
                || fileAttachmentHelper.files.size() > 0
                || picAttachmentHelper.imagePaths.size() > 0;
    }

    final void clearDraftPrefs() {
        if (preferencesEditor != null) {
            preferencesEditor.remove("notice_bean");
            preferencesEditor.remove("ORG_TREE");
            preferencesEditor.remove("SELECT_CUSTOM_ORG_JSON");
            preferencesEditor.remove("SELECT_ORG_JSON");
            preferencesEditor.remove("SELECT_USER_JSON");
            // clear() empties the whole draft file, including keys not removed one by one, and
            // commit writes the change synchronously.
            preferencesEditor.clear();
            preferencesEditor.commit();
        }
    }

    @Override
    public void finish() {
        // Every finish, including back and give-up, resets the session manager that holds the
        // receiver selection.
        application.getSessionManager().reset();
        super.finish();
    }

    private void refreshPoints() {
        pointContainer.removeAllViews();
        // The dot bar is hidden with one page or none. New dots have no background until
        // selectPoint sets one, and the 12 in setMargins is a left margin in pixels.
        if (attachmentViews.size() <= 1) {
            pointContainer.setVisibility(View.GONE);
        } else {
            pointContainer.setVisibility(View.VISIBLE);
        }
        pointViews = new ImageView[attachmentViews.size()];
        for (int i = 0; i < pointViews.length; i++) {
            ImageView view = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(12, 0, 0, 0);
            view.setLayoutParams(params);
            pointViews[i] = view;
            pointContainer.addView(view);
        }
    }

    private void selectPoint(int position) {
        // Highlights the dot at position and dims the rest; a position outside the array leaves
        // every dot dimmed.
        for (int i = 0; i < pointViews.length; i++) {
            if (i == position) {
                pointViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
            } else {
                pointViews[i].setBackgroundResource(R.drawable.banner_dian_normal);
            }
        }
    }


    public final void removeAttachment(int type) {
        // A type with no mapped view is ignored. After a removal the pager moves to the last page.
        // When no pages remain, the drawer closes and the default hint panel shows again.
        if (getAttachmentView(type) != null) {
            attachmentViews.remove(getAttachmentView(type));
            attachmentAdapter.notifyDataSetChanged();// 显示删除后的状态
        }
        if (attachmentViews.size() > 0) {
            attachmentPager.setCurrentItem(attachmentViews.size() - 1);
            refreshPoints();
            selectPoint(attachmentViews.size() - 1);
        } else {
            attachmentDrawer.animateClose();
            updateAttachmentDefault(); // 当删除所有绑定成功显示初始的提示按钮
        }
    }

    private View getAttachmentView(int type) {
        // Unmapped types return null, which removeAttachment treats as nothing to remove.
        View view = null;
        switch (type) {
            case 0:
                view = picAttachmentView;
                break;
            case 1:
                view = fileAttachmentView;
                break;
            case 2:
                view = timeAttachmentView;
                break;
            case 3:
                view = linkAttachmentView;
                break;
        }
        return view;
    }

    final void showNameDialog() {
        // The drawer is closed before the link dialog opens. NameDialogRunnable runs 150 ms after
        // the fragment is shown.
        if (attachmentDrawer.isOpened()) {
            attachmentDrawer.animateClose();
        }
        nameDialogShown = true;
        NameDialogFragment fragment = new NameDialogFragment();
        fragment.show(getFragmentManager(), "NameDialog");
        application.mainHandler.postDelayed(new NameDialogRunnable(this, fragment), 150);
    }

    /**
     * The view is made focusable in touch mode too, so requestFocus can move focus onto a view
     * that is not normally focusable.
     */
    private static void focusView(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    private void showFileAttachments() {
        // The file page goes right after the picture page. Pages [pic, time] become [pic, file,
        // time] with page 1 selected, and without pictures it goes in at index 0.
        if (!attachmentViews.contains(fileAttachmentView)) {
            if (attachmentViews.contains(picAttachmentView)) {
                attachmentViews.add(1, fileAttachmentView);
                updateAttachmentDefault();
                attachmentAdapter.notifyDataSetChanged();
                attachmentPager.setCurrentItem(1);
                refreshPoints();
                selectPoint(1);

            } else {
                attachmentViews.add(0, fileAttachmentView);
                updateAttachmentDefault();
                attachmentAdapter.notifyDataSetChanged();
                attachmentPager.setCurrentItem(0);// 第一项
                refreshPoints();
                selectPoint(0);
            }
        } else {
            // When the page already exists it is only re-notified and reselected, and the dot
            // array is not rebuilt.
            updateAttachmentDefault();
            attachmentAdapter.notifyDataSetChanged();
            if (!attachmentViews.contains(picAttachmentView)) {
                attachmentPager.setCurrentItem(0);
                selectPoint(0);
            } else {
                attachmentPager.setCurrentItem(1);
                selectPoint(1);
            }
        }
        fileAttachmentHelper.gridView.setVisibility(View.VISIBLE);
        fileAttachmentHelper.adapter.notifyDataSetChanged();
        if (!fileAttachmentHelper.files.isEmpty()) {
            toolbarIcons[2].setImageResource(R.drawable.notice_publish_attachment_file_not_null);
        }
        // The drawer opens whenever at least one page exists, which is always true after the
        // insertion above.
        if (attachmentViews.size() > 0) {
            attachmentDrawer.animateOpen();
        }
    }

    private void showPicAttachments() {
        // The picture page always sits at index 0 and is selected after every update.
        if (!attachmentViews.contains(picAttachmentView)) {
            attachmentViews.add(0, picAttachmentView);
        }
        updateAttachmentDefault();
        attachmentAdapter.notifyDataSetChanged();
        attachmentPager.setCurrentItem(0);
        refreshPoints();
        selectPoint(0);
        picAttachmentHelper.gridView.setVisibility(View.VISIBLE);
        picAttachmentHelper.adapter.notifyDataSetChanged();
        if (!picAttachmentHelper.imagePaths.isEmpty()) {
            toolbarIcons[1].setImageResource(R.drawable.notice_publish_attachment_pic_not_null);
        }
        if (attachmentViews.size() > 0) {
            attachmentDrawer.animateOpen();
        }
    }

    final void showTimeAttachment() {
        // The time page goes just before the link when a link page exists, so [link] becomes
        // [time, link]. Otherwise it is appended, so [pic, file] becomes [pic, file, time] and the
        // pager moves to index 2.
        if (!attachmentViews.contains(timeAttachmentView)) {
            if (attachmentViews.contains(linkAttachmentView)) {
                if (attachmentViews.size() == 1) {
                    attachmentViews.add(0, timeAttachmentView);
                    attachmentAdapter.notifyDataSetChanged();
                    refreshPoints();
                    selectPoint(0);
                } else {
                    attachmentViews.add(attachmentViews.size() - 1, timeAttachmentView);
                    attachmentAdapter.notifyDataSetChanged();
                    refreshPoints();
                    selectPoint(attachmentViews.size() - 1);
                }
            } else {
                attachmentViews.add(attachmentViews.size(), timeAttachmentView);
                attachmentAdapter.notifyDataSetChanged();// 显示时间附件状态
                attachmentPager.setCurrentItem(attachmentViews.size() - 1);
                refreshPoints();
                selectPoint(attachmentViews.size() - 1);
            }

        }
        updateAttachmentDefault();
        ((ViewGroup) timeAttachmentHelper.contentText.getParent()).setVisibility(View.VISIBLE);
        toolbarIcons[3].setImageResource(R.drawable.notice_publish_attachment_time_not_null);
        if (attachmentViews.size() > 0) {
            attachmentDrawer.animateOpen();
        }
    }

    final void showLinkAttachment() {
        // The link page is always appended last. This method does not open the drawer; setLinkText
        // and restoreDraft do that.
        if (!attachmentViews.contains(linkAttachmentView)) {
            attachmentViews.add(linkAttachmentView);
            updateAttachmentDefault();
            attachmentAdapter.notifyDataSetChanged();
            attachmentPager.setCurrentItem(attachmentViews.size() - 1);
            refreshPoints();
            selectPoint(attachmentViews.size() - 1);
        }
        toolbarIcons[4].setImageResource(R.drawable.notice_publish_attachment_link_not_null);
        ((ViewGroup) linkAttachmentHelper.contentText.getParent()).setVisibility(View.VISIBLE);
    }

    private DelayClickListener addClickListener = new AddReceiverClickListener(this);

    /**
     * 自定义ViewPager的Adapter
     */
    final class AttachmentPagerAdapter extends PagerAdapter {
        private List<View> views;

        public AttachmentPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return attachmentViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = attachmentViews.get(position);
            // A page view is reused across rebuilds, so it is detached from any previous parent
            // before the pager adds it.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ((ViewPager) container).addView(view);
            return view;// 必须重写，否则报错
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // The page is removed only while more than one page exists and the position is still
            // in range. After a deletion shrinks the list, an old position can be past the end.
            if (getCount() > 1 && position < this.getCount()) {
                ((ViewPager) container).removeView(attachmentViews.get(position));
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Answering POSITION_NONE for every page makes each notifyDataSetChanged rebuild all
            // pages.
            return POSITION_NONE;// 必须重写，否则无法动态删除页面
        }
    }

    /**
     * 更新附件默认显示部分
     */
    final void updateAttachmentDefault() {
        // The default hint panel is visible exactly when there are no attachment pages.
        if (attachmentViews.size() <= 0) {
            findViewById(R.id.attachment_default_panel).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.attachment_default_panel).setVisibility(View.GONE);
        }
    }

    private void dismissDialog(Dialog dialog) {
        // A null dialog, a dialog not showing, or a finishing activity all skip dismiss.
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
    }

    @Override
    public final void onDrawerOpen() {
        toolbarIcons[5].setImageResource(R.drawable.notice_publish_attachment_open_sel);
    }

    @Override
    public final void onDrawerClose() {
        toolbarIcons[5].setImageResource(R.drawable.notice_publish_attachment_close_sel);
    }

    /**
     * Once the keyboard has gone, no input keeps the focus.
     */
    static void handleKeyboardHidden(NoticePublishActivity activity) {
        clearCurrentFocus(activity);
    }

    /**
     * Removes an attached file, as its row's delete asks.
     */
    public final void removeFileView(NoticeFileView fileView) {
        String path = fileView.fileInfo.getPath();
        // The loops run backwards so removals do not shift unvisited indexes, and every entry with
        // the same path is dropped. The file page (type 1) goes once no files remain.
        for (int i = fileAttachmentHelper.files.size() - 1; i >= 0; i--) {
            if (path.equals(fileAttachmentHelper.files.get(i).getPath())) {
                fileAttachmentHelper.files.remove(i);
            }
        }
        for (int i = fileAttachmentHelper.fileItems.size() - 1; i >= 0; i--) {
            if (path.equals(fileAttachmentHelper.fileItems.get(i).get("file_path"))) {
                fileAttachmentHelper.fileItems.remove(i);
            }
        }
        fileAttachmentHelper.adapter.notifyDataSetChanged();
        if (fileAttachmentHelper.files.isEmpty()) {
            removeAttachment(1);
        }
    }

    /**
     * Removes an attached picture, as its row's delete asks.
     */
    public final void removeImageView(NoticeImageView imageView) {
        String path = imageView.fileInfo.getPath();
        picAttachmentHelper.removeImage(path);
        // selectedImages drops every entry with the path as well, so the picker no longer starts
        // with the removed image checked.
        for (int i = selectedImages.size() - 1; i >= 0; i--) {
            if (path.equals(selectedImages.get(i).getImagePath())) {
                selectedImages.remove(i);
            }
        }
        picAttachmentHelper.adapter.notifyDataSetChanged();
        if (picAttachmentHelper.imagePaths.isEmpty()) {
            toolbarIcons[1].setImageResource(R.drawable.notice_publish_attachment_pic_sel);
            removeAttachment(0);
        }
    }

    /**
     * The send options: timed send (its time is in scheduledTime) and the second switch, which
     * its listener keeps in secondToggleState.
     */
    public final void updateOptions(boolean timedSend, boolean secondEnabled) {
        // Turning timed sending off also zeroes scheduledSeconds; turning it on leaves the stored
        // seconds as they are.
        sendNow = !timedSend;
        if (!timedSend) {
            scheduledSeconds = 0;
        }
    }

    /**
     * The link dialog's result: a link shows the link page, an empty one leaves the link as it was.
     */
    public final void setLinkText(String link) {
        // The dialog flag is lowered even when the dialog returns an empty link.
        nameDialogShown = false;
        if (!TextUtils.isEmpty(link)) {
            linkAttachmentHelper.contentText.setText(link);
            showLinkAttachment();
            attachmentDrawer.animateOpen();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void showCancelPopup(final Activity context) {
        // The stored draft is wiped as soon as the popup opens, before the user picks save, give
        // up or cancel.
        clearDraftPrefs();
        View view = View.inflate(context, R.layout.popup_notice_cancel_list, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 0x8c000000 is black with alpha 0x8c out of 0xff.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x8c000000));// 半透明背景
        popupWindow.setAnimationStyle(com.prirarix.whistle.R.style.popwin_anim_style);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The popup is anchored at the bottom of the target activity's decor view, and the target
        // can be a different activity from this one.
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        popupWindow.update();
        // Each button's listener gets the popup so it can dismiss it; give-up also gets the target
        // activity.
        view.findViewById(com.prirarix.whistle.R.id.save_notice).setOnClickListener(
                new SaveNoticeClickListener(this, popupWindow));
        view.findViewById(com.prirarix.whistle.R.id.give_up).setOnClickListener(
                new GiveUpClickListener(this, popupWindow, context));
        view.findViewById(com.prirarix.whistle.R.id.popup_save_btn_cancel).setOnClickListener(
                new CancelPopupListener(this, popupWindow));
        view.findViewById(com.prirarix.whistle.R.id.popup_window_panel).setOnClickListener(
                new PopupPanelClickListener(this, popupWindow));
    }

    // 校验收信人、内容和定时时间后，按附件情况上传或直接发送
    static void prepareAndSend(NoticePublishActivity activity) {
        // With no receivers or a blank body, the progress dialog closes and lastClickTime resets
        // to 0 without any message.
        if (!AppDataManager.hasSelectedReceivers()) {
            activity.dismissDialog(activity.progressDialog);
            activity.sendTask.lastClickTime = 0L;
        } else if (TextUtils.isEmpty(activity.contentEdit.getText().toString().trim())) {
            activity.dismissDialog(activity.progressDialog);
            activity.sendTask.lastClickTime = 0L;
        } else {
            // A non-empty time page switches to a timed send. If parsing throws, scheduledTime
            // keeps the text and scheduledSeconds its old value, 0 at first, so the check below
            // reports a time in the past.
            try {
                if (activity.timeAttachmentHelper.contentText != null) {
                    if (TextUtils.isEmpty(activity.timeAttachmentHelper.contentText.getText())) {
                        activity.scheduledTime = "";
                    } else {
                        activity.scheduledTime = activity.timeAttachmentHelper.contentText.getText().toString();
                        activity.sendNow = false;
                        // The seconds are the parsed milliseconds divided by 1000, the unit
                        // sendNotice sends.
                        activity.scheduledSeconds = activity.dateTimeFormat.parse(activity.scheduledTime).getTime() / 1000L;
                    }
                } else {
                    activity.scheduledTime = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (activity.scheduledTime != "" && activity.scheduledSeconds < new Date().getTime() / 1000L) {
                ToastUtils.makeGlobalText(activity.context.getString(R.string.order_time_before_now), 0).show();
                activity.sendTask.lastClickTime = 0L;
                activity.dismissDialog(activity.progressDialog);
            } else {
                activity.uploadFiles.clear();
                activity.uploadFileInfos.clear();
                activity.picPaths.clear();
                activity.imagePaths.clear();
                // attachedFiles and attachedPics are set to the helpers' own lists, while
                // uploadFiles and picPaths receive element-by-element snapshots.
                activity.attachedFiles = activity.fileAttachmentHelper.files;
                activity.attachedPics = activity.picAttachmentHelper.imagePaths;
                for (int i = 0; i < activity.attachedFiles.size(); i++) {
                    new NoticeFileInfo();
                    NoticeFileInfo fileInfo = activity.attachedFiles.get(i);
                    activity.uploadFiles.add(fileInfo);
                }
                for (int i = 0; i < activity.attachedPics.size(); i++) {
                    activity.picPaths.add(activity.attachedPics.get(i));
                }
                // With no attachments the notice is sent at once, and a failure closes the dialog
                // and shows the send-failed toast. Pictures are uploaded ahead of files, and
                // uploadFile runs only when there are files and no pictures.
                if (activity.uploadFiles.isEmpty() && activity.picPaths.isEmpty()) {
                    try {
                        activity.sendNotice();
                    } catch (Exception e) {
                        activity.dismissDialog(activity.progressDialog);
                        e.printStackTrace();
                        ToastUtils.makeText(activity.context, R.string.msg_send_failed, 0).show();
                    }
                } else if (!activity.picPaths.isEmpty()) {
                    activity.uploadPics();
                } else {
                    activity.uploadFile();
                }
            }
        }
    }


}
