/*
 * Shows the details of one notice group, passed as JSON in the notice_group_json extra: its name,
 * a total member count, and a grid of its member organizations and users fetched from the server.
 * If the JSON is empty or fails to parse, an error state is shown and none of the views or
 * listeners are set up. The grid uses a MapListAdapter, where each item is a map whose three keys
 * are bound to three views of a single item layout. showGroupMembers rebuilds that list and adds
 * an add tile and, when there are members, a remove tile. Results from other screens either reload
 * the members or rename the group, and finish reports a rename with result code 12.
 */
package com.prirarix.whistle.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.http.CustomGroupInfoTypeToken;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.widget.MapListAdapter;
import com.prirarix.whistle.common.widget.WholeHeightGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeGroupDetailActivity extends SwipeBackActivity {
    public static final String TAG = NoticeGroupDetailActivity.class.getSimpleName();

    private WholeHeightGridView memberGrid;
    /**
     * There is one item layout, and both adapter maps use its id as the key.
     */
    private int[] itemLayout = new int[]{R.layout.item_gridview_custom_org_detail};
    /**
     * Key order matches viewIds: the label goes to the name TextView, the head to the image view,
     * and the click listener to the item root. The head holds an OrgInfoBean, an OrgUserBean, or a
     * drawable resource id for the add and remove tiles.
     */
    String[] keys = {"name", "head", "onclick"};
    private int[] viewIds = {R.id.tv_item_gv_name, R.id.iv_item_gv_head, R.id.rl_item};
    List<Map<String, Object>> memberList = new ArrayList<Map<String, Object>>();
    MapListAdapter memberAdapter;
    CustomOrgListBean.GroupInfo groupInfo;
    private ImageView moreButton;
    TextView groupNameView;
    View allMemberPanel;
    TextView allMemberCount;
    /**
     * Set only after a successful rename result; finish reads it to decide the result code.
     */
    private boolean groupNameChanged;// 群名称是否已经修改过


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_group_detail);
        setIphoneTitle(R.string.custom_org_detail_title);

        String jsonString = getIntent().getStringExtra("notice_group_json");
        // isEmpty covers both a missing extra (null) and an empty string; in either case no parse
        // is attempted.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                groupInfo = WhistleUtils.gson.fromJson(jsonString, CustomOrgListBean.GroupInfo.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                LogUtils.e(TAG, "notice group json parser error : " + jsonString);
            }
        }

        // groupInfo stays null if the extra was empty or Gson threw JsonSyntaxException; the
        // loading view is then put into state 2 with the JSON error message, and nothing else is
        // initialized.
        if (groupInfo == null) {
            setLoadingViewState(2, R.string.error_notice_group_json);
        } else {

            groupNameView = (TextView) findViewById(R.id.tv_chat_group_name);
            groupNameView.setText(groupInfo.getGroup_name());

            allMemberCount = (TextView) findViewById(R.id.notice_group_detail_tv_all);
            // The first total comes from the counts in the passed JSON; showGroupMembers later
            // replaces it with the counts from the server.
            allMemberCount.setText(getString(R.string.all_member_with_count, groupInfo.getOrg_count() + groupInfo.getUser_count()));

            memberGrid = (WholeHeightGridView) findViewById(R.id.act_user_group_detail_gv);

            allMemberPanel = findViewById(R.id.notice_group_detail_ll_all_member);
            allMemberPanel.setOnClickListener(groupClickListener);

            findViewById(R.id.ll_chat_group_name).setOnClickListener(groupClickListener);
            findViewById(R.id.act_notice_group_detail_btn_notice).setOnClickListener(groupClickListener);

            Map<Integer, String[]> key_map = new HashMap<Integer, String[]>();
            key_map.put(itemLayout[0], keys);
            Map<Integer, int[]> valueViewID_map = new HashMap<Integer, int[]>();
            valueViewID_map.put(itemLayout[0], viewIds);
            memberAdapter = new MapListAdapter(this, memberList, itemLayout, key_map,
                    valueViewID_map, ImageLoaderUtils.exifHeadOptions);
            // A custom view binder, given this activity, handles binding beyond the adapter's
            // default key-to-view mapping.
            memberAdapter.viewBinder = new NoticeGroupMemberViewBinder(this);
            memberGrid.setAdapter(memberAdapter);
            loadMembers();
        }
    }

    /**
     * As a field initializer this runs at construction, before onCreate, so it is set when
     * onCreate attaches it to the three views; orgClickListener further down is likewise set
     * before any rows are built.
     */
    private View.OnClickListener groupClickListener = new NoticeGroupClickListener(this);

    /**
     * 用机构和成员填充列表，末尾追加添加项，有成员时再追加删除项
     */
    static void showGroupMembers(NoticeGroupDetailActivity activity, OrgTreeBean bean) {
        activity.memberList.clear();
        List<OrgInfoBean> orgs = bean.getOrg();
        if (orgs != null && orgs.size() != 0) {
            for (OrgInfoBean org : orgs) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put(activity.keys[0], org.getName());
                item.put(activity.keys[1], org);
                item.put(activity.keys[2], activity.orgClickListener);
                activity.memberList.add(item);
            }
        }
        List<OrgUserBean> users = bean.getUser();
        if (users != null && users.size() != 0) {
            for (OrgUserBean user : users) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put(activity.keys[0], user.getName());
                item.put(activity.keys[1], user);
                // UserClickListener is a non-static inner class, so it has to be created through
                // the enclosing activity instance.
                item.put(activity.keys[2], activity.new UserClickListener(activity, user));
                activity.memberList.add(item);
            }
        }
        Map<String, Object> addItem = new HashMap<String, Object>();
        addItem.put(activity.keys[0], activity.getString(R.string.add));
        // The add and remove tiles put an Integer drawable id under the head key instead of a
        // member bean.
        addItem.put(activity.keys[1], R.drawable.icon_custom_add);
        addItem.put(activity.keys[2], new AddGroupMemberClickListener(activity));
        activity.memberList.add(addItem);
        if (activity.memberList.size() > 1) {
            Map<String, Object> removeItem = new HashMap<String, Object>();
            removeItem.put(activity.keys[0], activity.getString(R.string.delete));
            removeItem.put(activity.keys[1], R.drawable.icon_custom_remove);
            removeItem.put(activity.keys[2], new RemoveGroupMemberClickListener(activity));
            activity.memberList.add(removeItem);
        }
        activity.allMemberCount.setText(activity.getString(R.string.all_member_with_count,
                bean.getOrgCount() + bean.getUserCount()));
        int count = bean.getOrgCount() + bean.getUserCount();
        activity.allMemberPanel.setEnabled(count != 0);
        // The adapter shares memberList, so it redraws from the rebuilt list, and then the loading
        // view is dismissed.
        activity.memberAdapter.notifyDataSetChanged();
        activity.dismissLoadingView();
    }

    static void showMorePopup(NoticeGroupDetailActivity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_custom_group_more, null);
        PopupWindow window = new PopupWindow(view, -2, -2, true);
        // The popup is given a background drawable, and with focusable set true it can be
        // dismissed by touching outside it or pressing back.
        window.setBackgroundDrawable(new BitmapDrawable());
        view.findViewById(R.id.delete_group).setOnClickListener(new DeleteGroupClickListener(activity, window));
        // The popup drops down below titleContainer, shifted right by the container's full width.
        window.showAsDropDown(activity.titleContainer, activity.titleContainer.getWidth(), 0);
    }

    static void showDeleteConfirmPopup(NoticeGroupDetailActivity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_custom_org_detail, null);
        PopupWindow window = new PopupWindow(view, -1, -1);
        window.setBackgroundDrawable(new ColorDrawable(-1946157056));
        window.setAnimationStyle(R.style.popwin_anim_style);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        // The delete and cancel buttons each get the activity and this window, so either one can
        // close the popup.
        view.findViewById(R.id.del).setOnClickListener(new ConfirmDeleteGroupClickListener(activity, window));
        view.findViewById(R.id.cancel).setOnClickListener(new CancelDeleteGroupClickListener(activity, window));
        window.showAtLocation(activity.getWindow().getDecorView(), 80, 0, 0);
        window.update();
    }

    private void loadMembers() {
        // Loading state 1 is shown while the request runs.
        setLoadingViewState(1);
        NoticeGroupMembersCallback callback = new NoticeGroupMembersCallback(this, getAnanLoadingView());
        HttpManager httpManager = HttpManager.getInstance();
        // The GET request sends group_id, offset 0 and limit 14 with task id 100039. The response
        // is parsed into the type from CustomGroupInfoTypeToken and handed to
        // NoticeGroupMembersCallback together with the loading view.
        String groupId = groupInfo.getGroup_id();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("group_id", groupId);
        params.put("offset", "0");
        params.put("limit", "14");
        Type type = new CustomGroupInfoTypeToken(httpManager).getType();
        HttpExecutor.execute(new HttpTask(100039, "m=authority&a=getAuthCustomGroupInfoLimit",
                params, callback, type, HttpRequest.HttpMethod.GET));
    }

    /**
     * Opens the personal card of the user bound to this tile, using the activity as the context.
     */
    private final class UserClickListener implements View.OnClickListener {
        private UserBean user;
        private Context context;

        public UserClickListener(Context cxt, UserBean usr) {
            user = usr;
            context = cxt;
        }

        @Override
        public final void onClick(View view) {
            WhistleUtils.showPersonalCard(context, user);
        }
    }

    /**
     * 机构点击监听
     */
    View.OnClickListener orgClickListener = new NoticeGroupOrgClickListener(this);

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        moreButton = new ImageView(this);
        moreButton.setImageResource(R.drawable.notice_detail_more_sel);
        moreButton.setScaleType(ImageView.ScaleType.CENTER);
        moreButton.setOnClickListener(new NoticeGroupMoreClickListener(this));
        return moreButton;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatch is on resultCode alone, whatever the requestCode. Code 10 reads the
        // isMemberChanged extra, so it expects data and its extras to be non-null, and reloads the
        // members only when that extra is true.
        switch (resultCode) {
            case 10:
                if (data.getExtras().getBoolean("isMemberChanged")) {
                    loadMembers();
                }
                break;
            case Activity.RESULT_OK:
                // RESULT_OK is treated as a rename result and handled by GroupNameResultListener.
                new GroupNameResultListener().onActivityResult(requestCode, resultCode, data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies a rename result: it stores the groupName extra in groupInfo, shows it, and sets
     * groupNameChanged. It always returns false.
     */
    final class GroupNameResultListener implements PreferenceManager.OnActivityResultListener {
        private GroupNameResultListener() {
        }

        @Override
        public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                groupInfo.setGroup_name(data.getExtras().getString("groupName"));
                groupNameView.setText(groupInfo.getGroup_name());
                groupNameChanged = true;
            }

            return false;
        }
    }

    @Override
    public void finish() {
        // Result 12 is set only when the group was renamed on this screen; otherwise finish sets
        // no result here.
        if(groupNameChanged){
            setResult(12);
        }
        super.finish();
    }
}
