/*
 * Shows the current user's profile, taken from the application, and lets the user edit the
 * landline, cellphone and email fields through input dialogs and change the avatar through a
 * picker. Each dialog result returns through EditResultListener, keyed by request code. The
 * listener writes the new value into the shared UserBean, stores the bean back on the application,
 * refreshes the row and sends the whole serialized user in a local broadcast. The static helpers
 * take the activity as a parameter and act on its fields: avatar upload, the info-changed
 * broadcast, the mask layer and the upload state. The views and userBean exist only after onCreate
 * has passed its abnormal-state check.
 */
package com.prirarix.whistle.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.http.ApiUrls;
import com.prirarix.whistle.http.UploadRequest;
import com.prirarix.whistle.http.UploadTask;
import com.prirarix.whistle.utils.InputDialog;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.common.widget.PreferenceRightDetailView;

import org.json.JSONObject;

/**
 * 用户编辑个人页面
 */
public class UserInfoEditActivity extends SwipeBackActivity implements View.OnClickListener {

    public static final String TAG = UserInfoEditActivity.class.getSimpleName();
    private View headPanel = null;
    private PreferenceRightDetailView landlineView;
    private PreferenceRightDetailView cellphoneView;
    private PreferenceRightDetailView emailView;
    private PreferenceRightDetailView nameView;
    private PreferenceRightDetailView studentNumberView;
    private PreferenceRightDetailView whistleIdView;
    private PreferenceRightDetailView organizationView;
    private PreferenceRightDetailView positionView;
    /**
     * Overlay shown while the avatar picker is open; taps on it go to MaskClickListener, and
     * hideMaskLayer sets it back to GONE.
     */
    View maskLayer;

    /**
     * User object taken from the application in onCreate; edits change this same instance in place
     * and then hand it back through setCurrentUser.
     */
    UserBean userBean = null;
    CustomHeadView headView = null;
    Dialog progressDialog = null;
    Context context = null;

    long timeStamp = 0;
    /**
     * Upload state flag; resetUploadState sets it back to 0.
     */
    int uploadState = 0;

    // 上传头像，网络不可用时提示
    static void uploadHeadImage(UserInfoEditActivity activity, String path) {
        // Connectivity is checked first, so no progress dialog appears when the upload cannot
        // start; the user gets a toast instead.
        if (!WhistleUtils.isNetworkAvailable(activity.context)) {
            CustomToast.makeText(activity.context, R.string.network_Unavailable, 0).show();
        } else {
            // The dialog is stored in the activity's progressDialog field so it stays reachable
            // after this static method returns.
            activity.progressDialog = WhistleUtils.showProgressDialog(activity.context, activity.getString(R.string.uploading), false);
            // The listener is given the activity and the local path; the task is built with the
            // request and the activity, then started with execute.
            UploadHeadListener listener = new UploadHeadListener(activity, path);
            UploadRequest request = new UploadRequest(200000, ApiUrls.getUploadUrl(), path, listener);
            new UploadTask(request, activity).execute();
        }
    }

    // 本地广播我的个人信息已更改
    static void sendMyInfoChangedBroadcast(UserInfoEditActivity activity, String headLocalPath) {
        Intent intent = new Intent();
        // The whole user is serialized with Gson, so receivers get every field and not only the
        // one that changed.
        intent.putExtra("my_info", WhistleUtils.gson.toJson(activity.userBean));
        intent.setAction("com.prirarix.my_info_changed");
        // The head image path is added only when one is given; edits that do not touch the avatar
        // pass null.
        if (headLocalPath != null) {
            intent.putExtra("head_local_path", headLocalPath);
        }
        // Sent through LocalBroadcastManager on the application context, so only receivers inside
        // this app process see it.
        LocalBroadcastManager.getInstance(activity.application).sendBroadcast(intent);
    }

    /**
     * Clears uploadState and returns the new value, 0, so a caller can assign or test it in one
     * expression.
     */
    static int resetUploadState(UserInfoEditActivity activity) {
        activity.uploadState = 0;
        return 0;
    }

    static void hideMaskLayer(UserInfoEditActivity activity) {
        LogUtils.d(TAG, "hideMaskLayer");
        activity.maskLayer.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before setContentView, so in this case every view field and userBean stay null.
        if (isInAbnormalState(savedInstanceState)) {
            return;
        }

        setContentView(R.layout.user_info_edit_layout);
        setIphoneTitle(getString(R.string.user_personal_info));

        // The static helpers read this field for toasts and the progress dialog.
        context = this;

        userBean = application.getCurrentUser();
        WhistleUtils.checkNetworkConnected(this);

        headPanel = findViewById(R.id.head_panel);
        headView = (CustomHeadView) findViewById(R.id.user_head);
        landlineView = (PreferenceRightDetailView) findViewById(R.id.friend_info_landline);
        cellphoneView = (PreferenceRightDetailView) findViewById(R.id.friend_info_cellphone);
        emailView = (PreferenceRightDetailView) findViewById(R.id.friend_info_email);
        nameView = (PreferenceRightDetailView) findViewById(R.id.friend_info_name);
        studentNumberView = (PreferenceRightDetailView) findViewById(R.id.friend_info_student_number);
        whistleIdView = (PreferenceRightDetailView) findViewById(R.id.friend_info_whistle_id);
        organizationView = (PreferenceRightDetailView) findViewById(R.id.friend_info_organization_id);
        positionView = (PreferenceRightDetailView) findViewById(R.id.friend_info_position);

        maskLayer = findViewById(R.id.mask_layer);
        // Only the head panel and the cellphone, landline and email rows get click handling. Name,
        // student number, organization and position are display-only, and the ID row gets a touch
        // listener instead.
        maskLayer.setOnClickListener(new MaskClickListener(this));
        headPanel.setOnClickListener(this);
        cellphoneView.setOnClickListener(this);
        landlineView.setOnClickListener(this);
        emailView.setOnClickListener(this);

        whistleIdView.setOnTouchListener(new HeadTouchListener(this));
        headView.loadUser(userBean);
        landlineView.setContentText(userBean.getLandline());
        cellphoneView.setContentText(userBean.getCelphone());
        emailView.setContentText(userBean.getEmail());
        nameView.setContentText(userBean.getName());
        studentNumberView.setContentText(userBean.getStudent_number());
        whistleIdView.setContentText(userBean.getJid());

        // Joins the non-empty organization names with ", " and skips blank ones without leaving
        // empty separators: names A, empty, B give "A, B".
        String organization = "";
        for (OrgInfoBean bean : userBean.getOrg()) {
            if (!TextUtils.isEmpty(bean.getName())) {
                if (!TextUtils.isEmpty(organization)) {
                    organization += ", ";
                }
                organization += bean.getName();
            }
        }
        organizationView.setContentText(organization);

        positionView.setContentText(userBean.getTitle());

    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    public void onClick(View v) {
        InputDialog dialog = null;
        switch (v.getId()) {
            // 点击个人头像弹出头像拍照、选择框
            case R.id.head_panel:
                LogUtils.d(TAG, "showMaskLayer");
                // The mask is shown before the picker is requested, so the screen is covered while
                // the picker is open.
                maskLayer.setVisibility(View.VISIBLE);

                HeadPickCallback callback = new HeadPickCallback(this);
                // Request code 1 goes to the application's activityCallback, with a
                // HeadPickListener that wraps the HeadPickCallback holding this activity.
                WhistleApplication.getInstance().activityCallback.request(this, 1, new HeadPickListener(this, callback));
                break;
            case R.id.friend_info_landline:
                // Each dialog's requestCode must match a case in EditResultListener (1003
                // landline, 1002 cellphone, 1007 email); a result whose code matches no case is
                // ignored.
                dialog = new InputDialog(this);
                dialog.contentType = 1;
                dialog.titleText = landlineView.titleView.getText().toString();
                dialog.hintText = getString(R.string.land_line_input);
                dialog.menuText = getString(R.string.finish);
                // Input limits differ per field: 18 characters here, 11 for cellphone and 27 for
                // email. oldContent prefills the dialog with the text the row shows now.
                dialog.maxInputSize = 18;
                dialog.oldContent = landlineView.contentView.getText().toString();
                dialog.tips = getString(R.string.add_land_line_tips);
                dialog.requestCode = 1003;
                dialog.maxLines = 6;
                dialog.listener = new EditResultListener();
                dialog.create().show();
                break;
            case R.id.friend_info_cellphone:
                dialog = new InputDialog(this);
                dialog.contentType = 1;
                dialog.titleText = cellphoneView.titleView.getText().toString();
                dialog.hintText = getString(R.string.cell_phone_input);
                dialog.menuText = getString(R.string.finish);
                dialog.maxInputSize = 11;
                dialog.oldContent = cellphoneView.contentView.getText().toString();
                dialog.tips = getString(R.string.add_cell_phone_tips);
                dialog.requestCode = 1002;
                dialog.maxLines = 5;
                dialog.listener = new EditResultListener();
                dialog.create().show();
                break;
            case R.id.friend_info_email:
                dialog = new InputDialog(this);
                dialog.contentType = 1;
                dialog.titleText = emailView.titleView.getText().toString();
                dialog.hintText = getString(R.string.email_input);
                dialog.menuText = getString(R.string.finish);
                dialog.maxInputSize = 27;
                dialog.oldContent = emailView.contentView.getText().toString();
                dialog.tips = getString(R.string.add_email_tips);
                // The email dialog is single-line, while the phone dialogs set maxLines instead.
                dialog.singleLine = true;
                dialog.requestCode = 1007;
                dialog.listener = new EditResultListener();
                dialog.create().show();
                break;
            default:
                break;
        }
    }

    // 按省、市、区层级构建地址 JSON
    public static JSONObject buildAddressJson(final String level_selected_address_provice,
                                              final String level_selected_address_city, final String level_selected_address_district) {
        JSONObject obj = new JSONObject();
        // Each level is added only when the level above it is non-empty. For example, ("P", "",
        // "D") gives just {"province":"P"}, and an empty province gives {}.
        if (!TextUtils.isEmpty(level_selected_address_provice)) {
            JsonUtils.put(obj, "province", level_selected_address_provice);
            if (!TextUtils.isEmpty(level_selected_address_city)) {
                JsonUtils.put(obj, "city", level_selected_address_city);
                if (!TextUtils.isEmpty(level_selected_address_district)) {
                    JsonUtils.put(obj, "district", level_selected_address_district);
                }
            }
        }
        return obj;
    }

    /**
     * Applies the text entered in an InputDialog to the field chosen by the request code. It
     * returns true only when data is non-null, the result is RESULT_OK, the TextContent extra is
     * non-null and the code is known. In every other case it returns false and nothing changes.
     */
    final class EditResultListener implements PreferenceManager.OnActivityResultListener {
        @Override
        public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (data != null) {
                String content = data.getStringExtra("TextContent");//获取输入内容
                if (resultCode == Activity.RESULT_OK && content != null) {
                    switch (requestCode) {
                        case 1003:
                            userBean.setLandline(content);
                            // The edited bean is written back to the application before the view
                            // update and the broadcast, so code reading the current user gets the
                            // new value.
                            application.setCurrentUser(userBean);
                            landlineView.setContentText(content);

                            //本地广播下需要更改的我的个人信息
                            Intent uploadSchoolIntent = new Intent();
                            // Same broadcast as sendMyInfoChangedBroadcast without a head path:
                            // action com.prirarix.my_info_changed, carrying the whole user as
                            // JSON.
                            uploadSchoolIntent.putExtra("my_info", WhistleUtils.gson.toJson(userBean));
                            uploadSchoolIntent.setAction("com.prirarix.my_info_changed");
                            LocalBroadcastManager.getInstance(application).sendBroadcast(uploadSchoolIntent);
                            return true;
                        case 1002:
                            userBean.setCelphone(content);
                            application.setCurrentUser(userBean);
                            cellphoneView.setContentText(content);

                            //本地广播下需要更改的我的个人信息
                            Intent uploadIntent = new Intent();
                            // Same local broadcast as in the landline case.
                            uploadIntent.putExtra("my_info", WhistleUtils.gson.toJson(userBean));
                            uploadIntent.setAction("com.prirarix.my_info_changed");
                            LocalBroadcastManager.getInstance(application).sendBroadcast(uploadIntent);
                            return true;
                        case 1007:
                            userBean.setEmail(content);
                            application.setCurrentUser(userBean);
                            emailView.setContentText(content);

                            //本地广播下需要更改的我的个人信息
                            Intent uploadSexIntent = new Intent();
                            // Same local broadcast as in the landline case, here carrying the new
                            // email.
                            uploadSexIntent.putExtra("my_info", WhistleUtils.gson.toJson(userBean));
                            uploadSexIntent.setAction("com.prirarix.my_info_changed");
                            LocalBroadcastManager.getInstance(application).sendBroadcast(uploadSexIntent);
                            return true;
                        default:
                            return false;
                    }
                }
            }
            return false;
        }
    }

}
