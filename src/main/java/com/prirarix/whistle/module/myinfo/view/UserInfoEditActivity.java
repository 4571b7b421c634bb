/*
 * Shows the signed-in user's profile (head photo, contact numbers, email, names, ids and
 * organization titles) and lets the user change the head photo or open contact editing. Every
 * onResume re-reads the cached current user from the application and rebuilds all rows, so edits
 * made elsewhere appear when the screen returns. Changing the head photo runs a chain: the image
 * picker, then HeadPhotoActivity for a square crop, then a file upload, then a profile update with
 * the uploaded URL. After that it saves the user locally and broadcasts the change. A transparent
 * mask covers the screen from the moment the picker opens until the crop step ends, and the shared
 * loadingDialog field is dismissed on every path the upload callbacks can take.
 */
package com.prirarix.whistle.module.myinfo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.util.DisplayUtil;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.baselib.view.BaseActivity;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppConfigBean;
import com.prirarix.whistle.common.entity.FileResponseBean;
import com.prirarix.whistle.common.entity.LocalImageInfo;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.HttpAsyncTask;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.HttpUrls;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.manager.ImagePickerManager;
import com.prirarix.whistle.common.utils.ActivityUtils;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.PhoneIconUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.common.widget.PreferenceRightDetailView;
import com.prirarix.whistle.module.preview.view.HeadPhotoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles clicks for the head panel and the edit-contact button; the other rows get their own
 * listeners inside refreshUserInfo.
 */
public class UserInfoEditActivity extends SwipeBackActivity implements View.OnClickListener {
    public static final String TAG = UserInfoEditActivity.class.getSimpleName();
    private View headPanel = null;
    /**
     * Holds the user last loaded by refreshUserInfo; the contact-edit result handler reloads it
     * before refreshing.
     */
    UserBean userBean = null;
    CustomHeadView headView = null;
    /**
     * Shared by the upload callbacks so each success, failure or parse-error path can dismiss the
     * same dialog it showed.
     */
    Dialog loadingDialog = null;
    /**
     * Set to this activity in onCreate and used later by the upload callbacks and by
     * createOrgItemView for inflation.
     */
    Context context = null;
    /**
     * Shown while a head photo is being picked or cropped and hidden when the crop result arrives
     * or the pick returns nothing.
     */
    private View maskLayer;
    private PreferenceRightDetailView nameView;
    private PreferenceRightDetailView whistleIdView;
    private PreferenceRightDetailView studentNumberView;
    private PreferenceRightDetailView landlineView;
    private PreferenceRightDetailView phone1View;
    private PreferenceRightDetailView phone2View;
    private PreferenceRightDetailView phone3View;
    private PreferenceRightDetailView emailView;
    private LinearLayout orgTitleContainer;
    private View editContactButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_edit_layout);
        String title = getIntent().getStringExtra("title");
        // An absent or empty "title" extra falls back to the default personal-info string, so
        // callers may omit it.
        setIphoneTitle(TextUtils.isEmpty(title) ? getResources().getString(R.string.user_personal_info) : title);
        context = this;
        headPanel = findViewById(R.id.head_panel);
        headView = (CustomHeadView) findViewById(R.id.user_head);

        landlineView = (PreferenceRightDetailView) findViewById(R.id.friend_info_landline);
        phone1View = (PreferenceRightDetailView) findViewById(R.id.friend_info_phone_1);
        phone2View = (PreferenceRightDetailView) findViewById(R.id.friend_info_phone_2);
        phone3View = (PreferenceRightDetailView) findViewById(R.id.friend_info_phone_3);
        emailView = (PreferenceRightDetailView) findViewById(R.id.friend_info_email);

        orgTitleContainer = (LinearLayout) findViewById(R.id.org_title_container);
        nameView = (PreferenceRightDetailView) findViewById(R.id.friend_info_name);
        studentNumberView = (PreferenceRightDetailView) findViewById(R.id.friend_info_student_number);
        whistleIdView = (PreferenceRightDetailView) findViewById(R.id.friend_info_whistle_id);

        maskLayer = findViewById(R.id.mask_layer);
        // Giving the mask a click listener makes it clickable, so taps that land on it are
        // consumed here and only logged instead of reaching the rows beneath.
        maskLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.log(TAG, "mask layer clicked, this is a transparent view!");
            }
        });

        editContactButton = findViewById(R.id.btn_edit_contact);
        editContactButton.setOnClickListener(this);

        headPanel.setOnClickListener(this);

        // Ten quick taps on the id row show the device token and config
        whistleIdView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.log("mqtouch", "touch event : " + event.getAction());
                // Only ACTION_DOWN counts as a tap; move and up events pass through without
                // touching the counters.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A down within 300 ms of the previous one extends the streak, and a slower
                    // one resets clickCount to 0. The first tap always resets, because
                    // lastClickTime starts at 0, so the message shows on the eleventh quick tap:
                    // tap 1 gives 0, tap 2 gives 1, and tap 11 gives 10.
                    if (System.currentTimeMillis() - lastClickTime < 300) {
                        clickCount++;
                        // The test is equality, so taps beyond the tenth keep counting and don't
                        // show the message again until a slow tap resets the streak.
                        if (clickCount == 10) {
                            String userInfo = "device_token:" + application.getDeviceToken() + "\n";
                            String config = "config:" + WhistleUtils.gson.toJson(application.config);
                            userInfo += config;
                            CustomToast.makeText(userInfo, 1).show();
                            LogUtils.log(TAG, userInfo);
                        }
                    } else {
                        clickCount = 0;
                    }
                    lastClickTime = System.currentTimeMillis();
                }
                // Returning false leaves the event unconsumed, so the row's normal touch and click
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * Timestamp of the last ACTION_DOWN on the id row; together with clickCount it forms the
     * quick-tap detector above.
     */
    long lastClickTime = 0;
    int clickCount = 0;
    /**
     * Runs from onResume and after a successful contact edit. It rebuilds every row from the
     * application's current user and reattaches click listeners, so it must stay repeatable
     * without piling up views or listeners.
     */
    private void refreshUserInfo() {
        userBean = application.getCurrentUser();
        headView.setUser(userBean);

        // Landline and the second and third phones are hidden when empty, but the first phone row
        // is always shown so the user can bind one.
        String landlineText = userBean.getLandlineText();
        landlineView.setVisibility(TextUtils.isEmpty(landlineText) ? View.GONE : View.VISIBLE);
        landlineView.setDetail(landlineText);
        landlineView.setIcon(R.drawable.icon_landline);

        String phoneText1 = userBean.getPhoneText1();
        String phoneText2 = userBean.getPhoneText2();
        String phoneText3 = userBean.getPhoneText3();
        phone1View.setVisibility(View.VISIBLE);

        // The generic cellphone title is set only when phones two and three are both empty;
        // otherwise the row keeps whatever title it already had.
        if (TextUtils.isEmpty(phoneText2) && TextUtils.isEmpty(phoneText3)) {
            phone1View.setTitle(getString(R.string.friend_info_cellphone));
        }
        // With no first phone, the row shows a bind-phone prompt and hides its right-hand part;
        // with one, it shows the number and an icon chosen from the raw number.
        if (TextUtils.isEmpty(phoneText1)) {
            phone1View.setDetail(getString(R.string.bind_phone));
            phone1View.setRightVisibility(View.GONE);
        } else {
            phone1View.setDetail(phoneText1);
            phone1View.setIcon(PhoneIconUtils.getIconRes(userBean.getCelphone()));
            phone1View.setRightVisibility(View.VISIBLE);
        }
        phone1View.setDetailColor(0xFF707070);
        phone1View.extraView.setVisibility(View.VISIBLE);

        // The tag beside the first phone shows a theme-coloured "bound" label or a grey "unbound"
        // label, each on a rounded background built the same way.
        if (userBean.hasBindPhone()) {
            phone1View.tagView.setTextColor(getResources().getColor(R.color.app_theme_color));
            phone1View.tagView.setText(getString(R.string.mine_phone_bind_ed));
            phone1View.tagView.setBackground(DisplayUtil.createRoundedDrawable(DisplayUtil.themeColor, 2, 26));
        } else {
            phone1View.tagView.setTextColor(getResources().getColor(R.color.text_color_90));
            phone1View.tagView.setBackground(DisplayUtil.createRoundedDrawable(getResources().getColor(R.color.background_color_f4), 2, 26));
            phone1View.tagView.setText(getString(R.string.mine_phone_un_bind));
        }
        // Read once per refresh and captured by the click listeners below, so a config change
        // takes effect only at the next refresh.
        final AppConfigBean appConfig = WhistleApplication.getInstance().config.getApp_cfg();
        phone1View.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onContinuousClick(View v) {
                // On a local-ground config without a bind_tell value, phone binding is unsupported
                // and a tip dialog is shown; in every other case the bind-phone screen opens.
                if (appConfig.isLocalGround() && TextUtils.isEmpty(appConfig.getBind_tell())) {
                    WhistleUtils.showTipDialog(UserInfoEditActivity.this, R.string.tips, R.string.core_setting_un_support_tips, R.string.confirm, false, null);
                } else {
                    WhistleUtils.startBindPhone(UserInfoEditActivity.this, false);
                }
            }
        });
        phone2View.setVisibility(TextUtils.isEmpty(phoneText2) ? View.GONE : View.VISIBLE);
        phone2View.setDetail(phoneText2);
        phone2View.setIcon(PhoneIconUtils.getIconRes(userBean.getCelphone_two()));
        phone3View.setVisibility(TextUtils.isEmpty(phoneText3) ? View.GONE : View.VISIBLE);
        phone3View.setDetail(phoneText3);
        phone3View.setIcon(PhoneIconUtils.getIconRes(userBean.getCelphone_three()));

        // A local-ground config makes email an always-visible, tappable row: an empty email shows
        // a lighter prompt, and a tap opens email binding only when bind_mail is configured.
        // Otherwise the row is read-only and hidden when empty.
        if (application.config.getApp_cfg().isLocalGround()) {
            emailView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(userBean.getEmail())) {
                emailView.setDetail(getString(R.string.core_user_bind_email));
                emailView.setDetailColor(0xFFB6B6B6);
            } else {
                emailView.setIcon(R.drawable.icon_card_email);
                emailView.setDetail(userBean.getEmail());
                emailView.setDetailColor(0xFF505050);
            }
            emailView.setArrowMode(1);
            emailView.setOnClickListener(new ThrottleClickListener(233) {
                @Override
                public void onContinuousClick(View v) {
                    if (TextUtils.isEmpty(appConfig.getBind_mail())) {
                        WhistleUtils.showTipDialog(UserInfoEditActivity.this, R.string.tips, R.string.core_setting_un_support_tips, R.string.confirm, false, null);
                    } else {
                        WhistleUtils.startBindEmail(UserInfoEditActivity.this);
                    }
                }
            });
        } else {
            // A no-op listener is still attached so that a listener set by the other branch on an
            // earlier refresh is replaced.
            emailView.setArrowMode(0);
            emailView.setVisibility(TextUtils.isEmpty(userBean.getEmail()) ? View.GONE : View.VISIBLE);
            emailView.setDetail(userBean.getEmail());
            emailView.setIcon(R.drawable.icon_card_email);
            emailView.setOnClickListener(new ThrottleClickListener(233) {
                @Override
                public void onContinuousClick(View v) {
                    // Intentionally does nothing
                }
            });
        }

        nameView.setDetail(userBean.getName());
        studentNumberView.setDetail(userBean.getStudent_number());
        whistleIdView.setDetail(userBean.getJid());

        // Old org rows are cleared first; without this, every onResume would append a second copy
        // of the titles.
        orgTitleContainer.removeAllViews();
        List<String> orgTitles = ActivityUtils.getOrgTitles(userBean);
        if (!CollectionUtils.isEmpty(orgTitles)) {
            for (int i = 0; i < orgTitles.size(); i++) {
                String orgTitle = orgTitles.get(i);
                // A single title gets the plain position label. With two or more, every row is
                // numbered from 1, so three titles read as org 1, 2 and 3, each followed by the
                // position word in full-width parentheses.
                if ((i == 0) && (orgTitles.size() <= 1)) {
                    orgTitleContainer.addView(createOrgItemView(getString(R.string.mine_organization_position), orgTitle));
                } else {
                    orgTitleContainer.addView(createOrgItemView(getString(R.string.friend_info_organization_id) + (i + 1) + "（" + getString(R.string.friend_info_position) + "）", orgTitle));
                }
            }
        }

        String orgList = "";
        for (OrgInfoBean orgInfo : userBean.getOrg()) {
            if (!TextUtils.isEmpty(orgInfo.getName())) {
                if (!TextUtils.isEmpty(orgList)) {
                    orgList += ", ";
                }
                orgList += orgInfo.getName();
            }
        }
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Records the analytics event and raises the mask before opening the picker, so taps on
        // the screen are swallowed until the result comes back.
        if (id == R.id.head_panel) {//修改头像
            AnalyticsUtils.onEvent(this, "057", AnalyticsUtils.buildParams());
            showMaskLayer();
            // The picker lives on the application and keeps its mode, so it is set before each
            // pick and cleared once the pick callback has handled its images.
            WhistleApplication.getInstance().imagePicker.mode = "mode_only_image";
            // Asks for one image; a null or empty list means the user backed out, so the mask is
            // simply hidden.
            WhistleApplication.getInstance().imagePicker.pick(this, 1, new ImagePickerManager.OnImagePickedListener() {
                @Override
                public void onPicked(String flagMsg, final ArrayList<LocalImageInfo> images) {
                    if (images != null && !images.isEmpty()) {
                        Intent intent = new Intent(context, HeadPhotoActivity.class);
                        intent.putExtra("BITMATSRC", images.get(0).getImagePath());
                        intent.putExtra("OBTAINTYPE", flagMsg);
                        // A ratio of 1.0 asks the crop screen for a square head photo; the cropped
                        // file's path comes back under the same BITMATSRC key.
                        intent.putExtra("RATIO", 1.0);
                        ((BaseActivity) context).startActivityForResult(intent, 10000, new PreferenceManager.OnActivityResultListener() {
                            @Override
                            public boolean onActivityResult(int requestCode, int resultCode, final Intent data) {
                                // Returning false for other request codes leaves them to other
                                // listeners; this listener claims only 10000.
                                if (requestCode == 10000) {
                                    // -1 is Activity.RESULT_OK. Any other result, such as a
                                    // cancelled crop, only hides the mask and reports the result
                                    // as handled.
                                    if (resultCode == -1) {
                                        final String imagePath = data.getStringExtra("BITMATSRC");
                                        hideMaskLayer();
                                        // An OK result with an empty path uploads nothing but
                                        // still returns true. Without a network it shows a toast
                                        // and stops before the loading dialog, so there is nothing
                                        // to dismiss.
                                        if (!TextUtils.isEmpty(imagePath)) {
                                            if (!WhistleUtils.isNetworkAvailable(context)) {
                                                CustomToast.makeText(context, R.string.network_Unavailable, 0).show();
                                                return true;
                                            }
                                            // Shown before the upload starts; each branch of the
                                            // callback below must dismiss it, because the dialog
                                            // is passed false and nothing else closes it.
                                            loadingDialog = WhistleUtils.showLoadingDialog(context, getString(R.string.uploading), false);
                                            ResponseCallback cb = new ResponseCallback() {
                                                @Override
                                                public void onResult(HttpTask task) {
                                                    // A null result means the upload failed. Otherwise
                                                    // the body is parsed as a FileResponseBean, and any
                                                    // exception from parsing or building the request
                                                    // dismisses the dialog and shows the network toast.
                                                    if (task.result != null) {
                                                        try {
                                                            FileResponseBean fileInfo = WhistleUtils.gson.fromJson((String) task.result, FileResponseBean.class);
                                                            // The stored head URL joins the file server base
                                                            // with the uri the upload returned, and it is sent
                                                            // to the profile API under the photo_live key.
                                                            final String url = HttpUrls.getFileServerUrl() + fileInfo.getUri();
                                                            Map<String, String> map = new HashMap();
                                                            map.put("photo_live", url);
                                                            LoadingResponseCallback loadingResponseCallback = new LoadingResponseCallback() {

                                                                @Override
                                                                public void onResult(HttpTask task) {
                                                                    // Calls super first so the base callback can route
                                                                    // to onSuccess or its error message, then dismisses
                                                                    // the loading dialog whether the update succeeded or
                                                                    // not.
                                                                    super.onResult(task);
                                                                    loadingDialog.dismiss();
                                                                }

                                                                @Override
                                                                public void onSuccess(HttpTask task) {
                                                                    CustomToast.makeText(context, R.string.change_head_sucess, 1).show();
                                                                    // This local user shadows the field; the freshly
                                                                    // read current user gets the new head URL and is
                                                                    // saved before the UI is touched.
                                                                    UserBean userBean = application.getCurrentUser();
                                                                    userBean.setHead(url);
                                                                    application.saveUser(userBean);
                                                                    // The head view is refreshed from the local cropped
                                                                    // file through a file-scheme URI, not from the
                                                                    // uploaded URL, so it shows without a download.
                                                                    ImageLoaderUtils.displayImage(headView.headImage, ImageDownloader.Scheme.FILE.wrap(imagePath),
                                                                            ImageLoaderUtils.headImageOptions, new ImageLoadingListener() {
                                                                        @Override
                                                                        public void onLoadingStarted(String imageUri, View view) {

                                                                        }

                                                                        @Override
                                                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                                        }

                                                                        @Override
                                                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                                            // Once the image is drawn, the head view's name text
                                                                            // is cleared.
                                                                            headView.nameText.setText("");
                                                                        }

                                                                        @Override
                                                                        public void onLoadingCancelled(String imageUri, View view) {

                                                                        }
                                                                    });
                                                                    // The broadcast carries the user as JSON and, when
                                                                    // present, the local image path, so listeners can
                                                                    // refresh without reloading.
                                                                    Bundle params = new Bundle();
                                                                    params.putString("my_info", WhistleUtils.gson.toJson(UserInfoEditActivity.this.userBean));
                                                                    application.saveUser(UserInfoEditActivity.this.userBean);
                                                                    if (imagePath != null) {
                                                                        params.putString("head_local_path", imagePath);
                                                                    }
                                                                    BroadcastHelper.sendBroadcast("com.prirarix.my_info_changed", params);
                                                                }
                                                            };
                                                            // Used by the loading callback as the message when
                                                            // the profile update fails.
                                                            loadingResponseCallback.setErrorMessageRes(R.string.change_head_failed);
                                                            WhistleHttpApi.getInstance(UserInfoEditActivity.this.context).setUserInfo(map, loadingResponseCallback);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            loadingDialog.dismiss();
                                                            CustomToast.makeText(context.getString(R.string.network_Unavailable), 0).show();
                                                        }
                                                    } else {
                                                        loadingDialog.dismiss();
                                                        CustomToast.makeText(context, R.string.change_head_failed, 0).show();
                                                    }
                                                }
                                            };
                                            // Uploads the cropped file at imagePath to the upload
                                            // URL; the HttpAsyncTask runs the task and then hands
                                            // the result to cb.
                                            HttpTask uploadTask = new HttpTask(200000, HttpUrls.getUploadUrl(), imagePath, cb);
                                            new HttpAsyncTask(uploadTask, UserInfoEditActivity.this).execute();
                                        }
                                        return true;
                                    } else {
                                        hideMaskLayer();
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });
                    } else {
                        // The empty-pick branch must hide the mask itself, because no crop result
                        // will arrive to do it.
                        hideMaskLayer();
                    }
                    // Clearing runs right after the crop screen is launched, not after it returns,
                    // because the crop screen gets the path as an extra and needs nothing else
                    // from the picker.
                    WhistleApplication.getInstance().imagePicker.clear();
                }
            });
        } else if (id == R.id.btn_edit_contact) {
            Intent intent = new Intent(this, EditContactActivity.class);
            // Result code 1017 is matched by EditContactResultListener, which reloads and
            // broadcasts the user.
            startActivityForResult(intent, 1017, new EditContactResultListener());
        }
    }

    private void showMaskLayer() {
        LogUtils.log(TAG, "showMaskLayer");
        maskLayer.setVisibility(View.VISIBLE);
    }

    private void hideMaskLayer() {
        LogUtils.log(TAG, "hideMaskLayer");
        maskLayer.setVisibility(View.GONE);
    }

    /**
     * Builds an address object where each level depends on the one above: city is added only with
     * a province, and district only with both. For example, ("P", "", "D") gives just
     * {"province":"P"}, and all-empty input gives {}.
     */
    public static JSONObject buildAddressJson(String province, String city, String district) {
        JSONObject address = new JSONObject();
        if (!TextUtils.isEmpty(province)) {
            JsonUtils.put(address, "province", province);
            if (!TextUtils.isEmpty(city)) {
                JsonUtils.put(address, "city", city);
                if (!TextUtils.isEmpty(district)) {
                    JsonUtils.put(address, "district", district);
                }
            }
        }
        return address;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing here, rather than once in onCreate, picks up user changes made in the
        // bind-phone, bind-email or contact-edit screens when they close.
        refreshUserInfo();
    }

    private View createOrgItemView(String title, String detail) {
        // Inflating with a null parent means the root's XML layout params are dropped, and the
        // LinearLayout's defaults apply when the view is added.
        View newOrgView = LayoutInflater.from(context).inflate(R.layout.item_user_info_title_org_layout, null);
        TextView titleText = (TextView) newOrgView.findViewById(R.id.title);
        TextView contentText = (TextView) newOrgView.findViewById(R.id.content);
        titleText.setText(title);
        contentText.setText(detail);
        return newOrgView;
    }

    /**
     * Handles the contact-edit result: anything other than RESULT_OK is ignored and left unclaimed
     * by returning false.
     */
    final class EditContactResultListener implements PreferenceManager.OnActivityResultListener {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            boolean isOk = resultCode == Activity.RESULT_OK;
            if (!isOk) {
                return false;
            }
            switch (requestCode) {
                case 1017:
                    // Reloads the current user and rebuilds the rows, then saves the user and
                    // broadcasts it the same way as after a head photo change, but without a local
                    // image path.
                    userBean = application.getCurrentUser();
                    refreshUserInfo();
                    String imagePath = null;
                    Bundle params = new Bundle();
                    params.putString("my_info", WhistleUtils.gson.toJson(userBean));
                    application.saveUser(userBean);
                    if (imagePath != null) {
                        params.putString("head_local_path", imagePath);
                    }
                    BroadcastHelper.sendBroadcast("com.prirarix.my_info_changed", params);
                    return true;
                default:
                    break;
            }
            return false;
        }
    }
}
