/*
 * Shows a notice group whose JSON arrives in an intent extra, loads its members from the server
 * into a grid of tiles, and lets the user rename it, open the full member list, publish a notice
 * to it or delete it. onCreate parses the extra, closes at once if parsing fails, then wires the
 * views and calls loadData. loadData rebuilds the shared itemData list that ContactListAdapter
 * renders. Child screens started with request code 1 can return result code 10 to trigger a
 * reload. deleteGroup returns code 11 with the group id, and finish returns 12 after a rename.
 */
package com.prirarix.whistle.module.contact.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.IphoneTitleBar;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.AuthAdhocBean;
import com.prirarix.whistle.common.entity.AuthLabelBean;
import com.prirarix.whistle.common.entity.BaseOrgBean;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.DeleteGroupCallback;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.ResponseType;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.ContactListAdapter;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.common.widget.WholeHeightGridView;
import com.prirarix.whistle.module.input.InputDialogBuilder;
import com.prirarix.whistle.module.notice.view.NoticePublishActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description：通知中打开群详情
 */
public class NoticeGroupDetailActivity extends SwipeBackActivity {
    /**
     * Log tag, used when the group JSON cannot be parsed.
     */
    public static final String TAG = NoticeGroupDetailActivity.class.getSimpleName();
    /**
     * Parsed from the intent in onCreate and never null after it passes the check there; every
     * request and every child screen reads the group id from it.
     */
    CustomOrgListBean.GroupInfo groupInfo;
    private TextView groupNameText;//群名称
    private TextView allMemberText;//所有成员
    private WholeHeightGridView memberGridView;//成员头像
    private View allMemberLayout;//所有成员
    /**
     * Set only by GroupNameResultListener after a successful rename; finish turns it into result
     * code 12.
     */
    private boolean memberChanged;//群组信息是否改变
    private View rightView;

    private ContactListAdapter adapter;
    /**
     * One layout for every tile, so the adapter sees a single view type.
     */
    private int[] itemLayouts = new int[]{
            R.layout.item_gridview_custom_org_detail
    };
    /**
     * Keys of each tile map: index 0 is the name text, 1 is the head data (a member bean or an
     * Integer drawable resource), 2 is the tile's click listener.
     */
    private String[] itemKeys = new String[]{
            "name", "head", "onclick"
    };
    /**
     * Parallel to itemKeys: the value under key i is bound to the view with id i, so both arrays
     * must keep the same order and length.
     */
    private int[] itemViewIds = new int[]{
            R.id.tv_item_gv_name, R.id.iv_item_gv_head, R.id.rl_item
    };
    /**
     * Owned by this activity and handed to the adapter; loadData clears and refills it, then calls
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> itemData = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_group_detail);
        setIphoneTitle(R.string.custom_org_detail_title);
        String groupJson = getIntent().getStringExtra("notice_group_json");
        if (!TextUtils.isEmpty(groupJson)) {
            try {
                // A parse failure is only logged and leaves groupInfo null, which the check below
                // handles.
                groupInfo = WhistleUtils.gson.fromJson(groupJson, CustomOrgListBean.GroupInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(TAG, "notice group json parser error : " + groupJson);
            }
        }
        // A missing extra and bad JSON both end here; the return keeps the rest of onCreate from
        // dereferencing a null groupInfo.
        if (groupInfo == null) {
            CustomToast.showResource(context, R.string.network_data_get_failed);
            finish();
            return;
        }
        groupNameText = (TextView) findViewById(R.id.tv_chat_group_name);
        groupNameText.setText(groupInfo.getGroup_name());
        allMemberText = (TextView) findViewById(R.id.notice_group_detail_tv_all);
        // Provisional total summed from the four counts in the intent JSON; loadData replaces it
        // with the server's counts.
        allMemberText.setText(getString(R.string.all_member_with_count, groupInfo.getOrg_count() + groupInfo.getUser_count() + groupInfo.getAdhoc_count() + groupInfo.getLabel_count()));
        memberGridView = (WholeHeightGridView) findViewById(R.id.act_user_group_detail_gv);
        allMemberLayout = findViewById(R.id.notice_group_detail_ll_all_member);
        // All three click targets share one ThrottleClickListener and are told apart by view id.
        allMemberLayout.setOnClickListener(continuousClickListener);
        findViewById(R.id.ll_chat_group_name).setOnClickListener(continuousClickListener);
        findViewById(R.id.act_notice_group_detail_btn_notice).setOnClickListener(continuousClickListener);

        // Both maps are keyed by the layout resource id, telling the adapter which keys feed which
        // view ids for that layout.
        Map<Integer, String[]> layoutKeys = new HashMap<Integer, String[]>();
        layoutKeys.put(itemLayouts[0], itemKeys);

        Map<Integer, int[]> layoutViewIds = new HashMap<Integer, int[]>();
        layoutViewIds.put(itemLayouts[0], itemViewIds);

        adapter = new ContactListAdapter(this, itemData, itemLayouts, layoutKeys, layoutViewIds,
                ImageLoaderUtils.displayOptions);
        // Handles only the head image view and returns true when it bound something; for other
        // views or data types it returns false.
        adapter.viewBinder = new ContactListAdapter.ViewBinder() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean setViewValue(View view, Object data, Object textRepresentation) {
                boolean result = false;
                switch (view.getId()) {
                    case R.id.iv_item_gv_head:// 组织架构头像
                        // Branch order matters: member beans are drawn with bindOrg or bindUser,
                        // while an Integer is a drawable resource from the add and remove tiles.
                        if (data instanceof BaseOrgBean) {
                            ((CustomHeadView) view).bindOrg(
                                    (BaseOrgBean) data);
                            result = true;
                        } else if (data instanceof OrgUserBean) {
                            ((CustomHeadView) view).bindUser((UserBean) data);
                            result = true;
                        } else if (data instanceof Integer) {
                            ((CustomHeadView) view).bindDrawableRes((Integer) data);
                            result = true;
                        }
                        break;
                    default:
                        break;
                }
                return result;
            }
        };

        // 设置适配器
        memberGridView.setAdapter(adapter);
        // The first load runs only when WhistleUtils.shouldLoad allows it for the loading view;
        // otherwise the view's retry or empty-click actions start it.
        if (WhistleUtils.shouldLoad(this, getAnanLoadingView()))
            loadData();
        setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public void onRetry() {
                // Retry is gated by shouldRetry, while a click on the empty state reloads without
                // any check.
                if (WhistleUtils.shouldRetry(NoticeGroupDetailActivity.this, getAnanLoadingView()))
                    loadData();
            }

            @Override
            public void onEmptyClick(View view) {
                loadData();
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Shows the loading state; the success path hides it with dismissLoadingView.
        setLoadingViewState(1);
        LoadingResponseCallback callback = new LoadingResponseCallback(actLoadingView) {

            @Override
            public void onSuccess(HttpTask task) {
                @SuppressWarnings("unchecked")
                DataObject<OrgTreeBean> dataObject = (DataObject<OrgTreeBean>) task.result;
                OrgTreeBean orgTreeBean = dataObject.getData();
                // Clearing first keeps a reload after a member change from duplicating tiles.
                itemData.clear();
                List<AuthLabelBean> labelList = orgTreeBean.getLabel();
                // 处理角色部分
                if (labelList != null && !(labelList.size() == 0)) {
                    for (AuthLabelBean labelBean : labelList) {
                        Map<String, Object> orgItem = new HashMap<String, Object>();
                        orgItem.put(itemKeys[0], labelBean.getName());
                        orgItem.put(itemKeys[1], labelBean);
                        // Label, temporary-group and organisation tiles get the no-op listener, so
                        // tapping them does nothing.
                        orgItem.put(itemKeys[2], emptyClickListener);
                        itemData.add(orgItem);
                    }

                }

                // 处理临时群部分
                List<AuthAdhocBean> adhocList = orgTreeBean.getAdhoc();
                if (adhocList != null && !(adhocList.size() == 0)) {
                    for (AuthAdhocBean adhocBean : adhocList) {
                        Map<String, Object> orgItem = new HashMap<String, Object>();
                        orgItem.put(itemKeys[0], adhocBean.getName());
                        orgItem.put(itemKeys[1], adhocBean);
                        orgItem.put(itemKeys[2], emptyClickListener);
                        itemData.add(orgItem);
                    }

                }

                // 处理组织架构部分
                List<OrgInfoBean> orgList = orgTreeBean.getOrg();
                if (orgList != null && !(orgList.size() == 0)) {
                    for (OrgInfoBean orgBean : orgList) {
                        Map<String, Object> orgItem = new HashMap<String, Object>();
                        orgItem.put(itemKeys[0], orgBean.getName());
                        orgItem.put(itemKeys[1], orgBean);
                        orgItem.put(itemKeys[2], emptyClickListener);
                        itemData.add(orgItem);
                    }

                }

                // 处理个人部分
                List<OrgUserBean> userList = orgTreeBean.getUser();
                if (userList != null && !(userList.size() == 0)) {
                    for (OrgUserBean userBean : userList) {
                        Map<String, Object> orgItem = new HashMap<String, Object>();
                        orgItem.put(itemKeys[0], userBean.getName());
                        orgItem.put(itemKeys[1], userBean);
                        // Only user tiles open a detail screen, through MemberClickListener.
                        orgItem.put(itemKeys[2], new MemberClickListener(NoticeGroupDetailActivity.this, userBean));
                        itemData.add(orgItem);
                    }

                }

                // The add tile is always present, even for an empty group; it opens
                // SelectUserActivity in mode 3 for this group.
                Map<String, Object> addItem = new HashMap<String, Object>();
                addItem.put(itemKeys[0], getString(R.string.add));
                addItem.put(itemKeys[1], R.drawable.icon_custom_add);
                addItem.put(itemKeys[2], new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent jumpIntent = new Intent(NoticeGroupDetailActivity.this, SelectUserActivity.class);
                        jumpIntent.putExtra("groupId", groupInfo.getGroup_id());
                        jumpIntent.putExtra("JUMP_TO_SELECT_USER", 3);
                        startActivityForResult(jumpIntent, 1);
                    }
                });
                itemData.add(addItem);
                // The add tile is already in the list, so a size above 1 means at least one member
                // tile exists. Example: an empty group gives size 1 and no delete tile, while one
                // user gives size 2 and a delete tile.
                if (itemData.size() > 1) {
                    Map<String, Object> removeItem = new HashMap<String, Object>();
                    removeItem.put(itemKeys[0], getString(R.string.delete));
                    removeItem.put(itemKeys[1], R.drawable.icon_custom_remove);
                    removeItem.put(itemKeys[2], new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent jumpIntent = new Intent(NoticeGroupDetailActivity.this, NoticeGroupListActivity.class);
                            jumpIntent.putExtra("notice_group_id", groupInfo.getGroup_id());
                            // Mode 3001 opens the list for removing members; the all-members row
                            // below uses 3002.
                            jumpIntent.putExtra("notice_group_is_del_mode", 3001);
                            startActivityForResult(jumpIntent, 1);
                        }
                    });

                    itemData.add(removeItem);
                }
                // Counts now come from the server response and replace the provisional total set
                // in onCreate.
                allMemberText.setText(getString(R.string.all_member_with_count, orgTreeBean.getOrgCount() + orgTreeBean.getUserCount() + orgTreeBean.getAdhocCount() + orgTreeBean.getLabelCount()));
                int memberCount = orgTreeBean.getOrgCount() + orgTreeBean.getUserCount() + orgTreeBean.getAdhocCount() + orgTreeBean.getLabelCount();
                // With no members the all-members row is disabled, so it cannot open an empty
                // list.
                allMemberLayout.setEnabled(!(memberCount == 0));
                adapter.notifyDataSetChanged();
                dismissLoadingView();
            }
        };
        // The group id keys the request, and the callback above fills the grid on success.
        WhistleHttpApi.getInstance().getAuthCustomGroupInfoLimit(groupInfo.getGroup_id(), 18, callback);
    }

    private OnClickListener continuousClickListener = new ThrottleClickListener(1000) {
        @Override
        public void onContinuousClick(View v) {
            // Dispatches on the id of the clicked view; ids not listed are ignored.
            switch (v.getId()) {
                case R.id.ll_chat_group_name: {
                    //修改通知群组名称
                    InputDialogBuilder builder = new InputDialogBuilder(NoticeGroupDetailActivity.this);
                    builder.title = getString(R.string.custom_group_name);
                    builder.hint = getString(R.string.custom_group_name_hint);
                    builder.positiveText = getString(R.string.finish);
                    builder.groupId = groupInfo.getGroup_id();
                    // The name is capped at 24 characters and prefilled with the shown name; the
                    // result comes back through GroupNameResultListener.
                    builder.maxLength = 24;
                    builder.content = groupNameText.getText().toString();
                    builder.requestCode = 1014;
                    builder.group = 1;
                    builder.groupNameResultListener = new GroupNameResultListener();
                    builder.build().show();
                    break;
                }
                case R.id.notice_group_detail_ll_all_member://查看所有成员
                    Intent intent = new Intent(NoticeGroupDetailActivity.this, NoticeGroupListActivity.class);
                    intent.putExtra("notice_group_id", groupInfo.getGroup_id());
                    intent.putExtra("notice_group_is_del_mode", 3002);
                    // Request code 1, so a result code of 10 from that list can trigger a reload
                    // in onActivityResult.
                    startActivityForResult(intent, 1);
                    break;
                case R.id.act_notice_group_detail_btn_notice:// 向该群组发布通知
                    Intent jumpIntent = new Intent(NoticeGroupDetailActivity.this, NoticePublishActivity.class);
                    jumpIntent.putExtra("FROM_CUSTOM_ORG", true);
                    jumpIntent.putExtra("groupId", groupInfo.getGroup_id());
                    // Passes the raw group name, not the display name used in the title field.
                    jumpIntent.putExtra("groupName", groupInfo.getRawGroup_name());
                    startActivity(jumpIntent);
                    // Logs the analytics event after the publish screen has been started.
                    AnalyticsUtils.onEvent(NoticeGroupDetailActivity.this, "039", AnalyticsUtils.getEventParams());
                    break;
            }
        }
    };

    /**
     * Shared by every non-user tile so taps on them have no effect.
     */
    private OnClickListener emptyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 空监听，点击不做任何操作
        }
    };

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        // Overflow menu icon with 16 dp of padding on each side.
        rightView = IphoneTitleBar.createIcon(this, WhistleIconFont.Icon.ico_menu_more_big, 20, R.color.select_gray_to_theme);
        rightView.setPadding(DensityUtils.dip2px(this, 16.0F), 0, DensityUtils.dip2px(this, 16.0F), 0);
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                View contentView = LayoutInflater.from(NoticeGroupDetailActivity.this).inflate(R.layout.popup_custom_group_more, null);
                final PopupWindow popWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, true);
                // Gives the focusable popup a background so a touch outside it can dismiss it.
                popWindow.setBackgroundDrawable(new BitmapDrawable());
                // The delete entry replaces the menu with a full-screen confirmation panel instead
                // of deleting at once.
                contentView.findViewById(R.id.delete_group).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = LayoutInflater.from(NoticeGroupDetailActivity.this).inflate(R.layout.popup_custom_org_detail, null);
                        final PopupWindow popDelWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT);
                        // Translucent dark backdrop behind the confirmation panel, which slides in
                        // from the bottom.
                        popDelWindow.setBackgroundDrawable(new ColorDrawable(0x8C000000));
                        popDelWindow.setAnimationStyle(R.style.popwin_anim_style);
                        popDelWindow.setOutsideTouchable(true);
                        popDelWindow.setFocusable(true);
                        view.findViewById(R.id.del).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closes the panel before the request so the loading view is not
                                // hidden behind it.
                                popDelWindow.dismiss();
                                deleteGroup();
                            }
                        });
                        view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popDelWindow.dismiss();
                            }
                        });
                        popDelWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                        popDelWindow.update();
                        // Dismisses the overflow menu only after the confirmation panel is shown.
                        popWindow.dismiss();
                    }
                });
                // Anchored below the title bar and shifted right by its width.
                popWindow.showAsDropDown(titleContainer, titleContainer.getWidth(), 0);
            }
        });
        return rightView;
    }

    /**
     * 删除群组
     */
    protected final void deleteGroup() {
        // On success shows a toast, returns code 11 with the group id to the caller, and closes
        // the screen.
        LoadingResponseCallback callback = new LoadingResponseCallback(actLoadingView) {
            @Override
            public void onSuccess(HttpTask task) {
                dismissLoadingView();
                CustomToast.makeText(NoticeGroupDetailActivity.this, R.string.del_success,
                        0).show();
                Intent intent = new Intent();
                intent.putExtra("groupId", groupInfo.getGroup_id());
                setResult(11, intent);
                finish();
            }
        };
        // Failures show R.string.del_fail.
        callback.loadingOnly = true;
        callback.setErrorMessageRes(R.string.del_fail);
        setLoadingViewState(1);
        WhistleHttpApi api = WhistleHttpApi.getInstance();
        String groupId = groupInfo.getGroup_id();
        // DeleteGroupCallback wraps the loading callback, and the task uses it as its callback.
        DeleteGroupCallback deleteCallback = new DeleteGroupCallback(api, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("group_id", groupId);
        Type type = new ResponseType().getType();
        // Sends group_id as a GET parameter; the response is parsed with the type from
        // ResponseType.
        HttpExecutor.execute(new HttpTask(100011, "m=orginfo&a=delCustomGroupInfo", params, deleteCallback, type, HttpRequest.HttpMethod.GET));
    }

    /*
     * 成员头像点击 监听
     */
    private final class MemberClickListener implements OnClickListener {

        /**
         * The activity that opens the user detail screen.
         */
        private Context context;
        private UserBean userBean;

        public MemberClickListener(Context context, UserBean userBean) {
            this.userBean = userBean;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // Opens the detail page for the bean captured when the tile was built.
            WhistleUtils.openUserDetail(context, userBean);

        }
    }

    /**
     * 群名称设置结果处理监听
     *
     */
    private final class GroupNameResultListener implements PreferenceManager.OnActivityResultListener {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only RESULT_OK applies, reading the new name from the "groupName" extra; the method
            // always returns false.
            if (resultCode == Activity.RESULT_OK) {
                groupInfo.setGroup_name(data.getExtras().getString("groupName"));
                groupNameText.setText(groupInfo.getGroup_name());
                // Marks the screen so finish reports the rename to the caller with code 12.
                memberChanged = true;
            }
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code, not the request code: any child returning 10 with
        // isMemberChanged set triggers a reload.
        switch (resultCode) {
            case 10: {
                Bundle bundle = data.getExtras();
                boolean isMemberChanged = bundle.getBoolean("isMemberChanged");
                if (isMemberChanged) {
                    loadData();
                }
                break;
            }
        }
        // The superclass is called after the local handling for every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Runs after any setResult call, including the 11 set by deleteGroup, so once
        // memberChanged is true the caller receives 12.
        if (memberChanged) {
            setResult(12);
        }
        super.finish();
    }
}
