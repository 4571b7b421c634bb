/*
 * Shows a group chat's detail screen: it reads the group from the local EMClient cache using the
 * "groupId" extra, then shows the group name, a mute switch and a grid of member tiles fetched
 * over HTTP. The grid is fed by the items list of maps, which ContactListAdapter binds using the
 * key and view-id arrays, with a ViewBinder for head images. Tapping the name opens
 * ChatGroupNameActivity, and the chat button starts the group chat. The footer and the "see more"
 * tile open UserGroupMemberListActivity, which gets the loaded members only when the group has at
 * most 20. A receiver registered in onCreate and unregistered in onDestroy closes the screen when
 * the user is removed from this group or the group is destroyed.
 */
package com.prirarix.whistle.module.chat.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.preference.AppPreferences;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.manager.IMSettingManager;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.AnanSettingSwitch;
import com.prirarix.whistle.common.widget.ContactListAdapter;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.common.widget.WholeHeightGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserGroupDetailActivity extends SwipeBackActivity
        implements View.OnClickListener {
    private static final String TAG = UserGroupDetailActivity.class.getSimpleName();
    ContactListAdapter adapter;
    /**
     * Keys of each grid item map; onCreate registers them under the same layout id as itemViewIds,
     * so each key lines up with the view id at the same index.
     */
    String[] itemKeys = {"name", "head", "onclick"};
    /**
     * Backing list handed to the adapter in onCreate; loadMembers clears and refills this same
     * instance, then notifies the adapter.
     */
    List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    EMGroup group;
    List<OrgUserBean> members;
    TextView allMembersTextView;
    /**
     * Total member count reported by the server, which can be larger than members.size(); it
     * drives the title, the footer text and whether the member list screen receives the members.
     */
    int memberCount;
    private String groupId;
    private int[] itemLayout = {R.layout.item_gridview_custom_org_detail,};
    private int[] itemViewIds = {R.id.tv_item_gv_name, R.id.iv_item_gv_head, R.id.rl_item};
    IMSettingManager imSettingManager;
    private AnanSettingSwitch muteSwitch;
    private BroadcastReceiver groupChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(
                Context context, Intent intent) {
            String action = intent.getAction();
            Bundle b = intent.getExtras();
            String groupId = b.getString("groupId");
            String groupName = b.getString("groupName");
            // Both actions carry the group id and name as extras; broadcasts about other groups
            // are ignored.
            if (("com.prirarix.whistle.action_emgroup_user_removed".equals(action) || "com.prirarix.whistle.action_emgroup_destroy".equals(action)) && group.getGroupId().equals(groupId)) {
                UserGroupDetailActivity.this.finish();
                LogUtils.debug(TAG, "userGroupDetail finish");
                // The screen finishes in every matching case, but the toast appears only while
                // this activity is the application's current one, so a screen sitting behind
                // another closes silently.
                Activity activity = UserGroupDetailActivity.this.application.currentActivity;
                if (activity instanceof UserGroupDetailActivity) {
                    LogUtils.debug(TAG, "userGroupDetail show remove from group toast");
                    CustomToast.makeText("com.prirarix.whistle.action_emgroup_user_removed".equals(action) ? getString(R.string.remove_from, groupName) : getString(
                                R.string.group_destroy, groupName),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.user_group);
        setContentView(R.layout.activity_user_group_detail);
        // Registered before the group lookup and released only in onDestroy, so the receiver
        // exists even on the path that finishes at once.
        BroadcastHelper.register(groupChangeReceiver, "com.prirarix.whistle.action_emgroup_user_removed", "com.prirarix.whistle.action_emgroup_destroy");
        // Set before the lookup, so a caller waiting for a result gets RESULT_OK even when the
        // screen finishes immediately below.
        setResult(RESULT_OK);
        groupId = getIntent().getStringExtra("groupId");
        group = EMClient.getInstance().groupManager().getGroup(
                groupId);
        // A null group means the id is unknown to the local group cache; the screen shows a toast
        // and closes instead of building any views.
        if (group == null) {
            CustomToast.makeText(this, R.string.network_data_get_failed,
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ((TextView) findViewById(R.id.tv_chat_group_name)).setText(group
                    .getGroupName());
            findViewById(R.id.ll_chat_group_name).setOnClickListener(this);
            WholeHeightGridView gridView = (WholeHeightGridView) findViewById(R.id.act_user_group_detail_gv);
            ((TextView) findViewById(R.id.setting_item_tv))
                    .setText(getString(R.string.chat_mute_notification));
            allMembersTextView = (TextView) findViewById(R.id.footer_user_group_detail_tv_all);
            findViewById(R.id.footer_user_group_detail_ll_all_member).setOnClickListener(allMemberClickListener);
            muteSwitch = (AnanSettingSwitch)
                    findViewById(R.id.setting_item_switch);
            imSettingManager = WhistleApplication.getInstance().imSettingManager;
            // The switch starts checked when the group id is already in the rejected set.
            muteSwitch.setChecked(imSettingManager.isGroupRejected(group.getGroupId()));
            muteSwitch.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                                       boolean isChecked) {
                    // Acts only when the new state differs from the stored one, so a setChecked
                    // that repeats the current value neither saves nor broadcasts.
                    if (imSettingManager.isGroupRejected(group.getGroupId()) != isChecked) {
                        if (isChecked) {
                            imSettingManager.rejectGroupIds.add(group.getGroupId());
                            // The whole rejected-id set is saved under "rejectGroup" after each
                            // change.
                            AppPreferences.save("rejectGroup", imSettingManager.rejectGroupIds);
                        } else {
                            imSettingManager.rejectGroupIds.remove(group.getGroupId());
                            AppPreferences.save("rejectGroup", imSettingManager.rejectGroupIds);
                        }
                        EMConversation e = EMClient.getInstance().chatManager().getConversation(group.getGroupId());
                        // The unread-changed broadcast goes out only when the group conversation
                        // exists and has unread messages; the reject-changed broadcast follows
                        // every real change.
                        if (e != null && e.getUnreadMsgCount() != 0) {
                            BroadcastHelper.send("com.prirarix.whistle.converstion_unread_changed");
                        }
                        BroadcastHelper.send("com.prirarix.whistle.action_group_reject_changed");

                    }
                }
            };
            findViewById(R.id.act_user_group_detail_btn_chat)
                    .setOnClickListener(this);
            // Two lookups keyed by the single layout id: the first maps it to the item keys, the
            // second to the view ids, and both go to the adapter.
            @SuppressWarnings("unchecked")
            Map[] maps = new HashMap[2];
            maps[0] = new HashMap<Integer, String[]>();
            maps[0].put(itemLayout[0], itemKeys);
            maps[1] = new HashMap<Integer, int[]>();
            maps[1].put(itemLayout[0], itemViewIds);
            adapter = new ContactListAdapter(this, items,
                    itemLayout, maps[0], maps[1], ImageLoaderUtils.headOptions);
            // Handles only the head view: an OrgUserBean item draws that user's head, and an
            // Integer (the drawable of the "see more" tile) draws a resource. Returning false
            // leaves every other view to the adapter's own binding.
            adapter.viewBinder = new ContactListAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view,
                                       Object data, Object textRepresentation) {
                    if (view.getId() == R.id.iv_item_gv_head
                            && data instanceof OrgUserBean) {
                        ((CustomHeadView) view).setUser((UserBean) data);
                        return true;
                    } else if (view.getId() == R.id.iv_item_gv_head
                            && data instanceof Integer) {
                        ((CustomHeadView) view).setHeadResource((Integer) data);
                        return true;
                    }

                    return false;
                }
            };
            gridView.setAdapter(adapter);
            // First load. The listener below retries, but onRetry reloads only when the network is
            // available; onEmptyClick reloads directly and relies on the check inside loadMembers.
            loadMembers();
            setLoadingViewListener(new WhistleLoadingView.ActionListener() {
                @Override
                public void onEmptyClick(View view) {
                    loadMembers();
                }

                @Override
                public void onRetry() {
                    if (WhistleUtils.isNetworkAvailable((Context) UserGroupDetailActivity.this)) {
                        loadMembers();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_user_group_detail_btn_chat: {
                WhistleUtils.startGroupChat(this, group.getGroupId());
            }
            break;
            case R.id.ll_chat_group_name: {
                Intent intent = new Intent(this, ChatGroupNameActivity.class);
                intent.putExtra("groupId", group.getGroupId());
                startActivity(intent);
            }
            break;

            default:
                break;
        }
    }

    /**
     * 加载群成员
     */
    private void loadMembers() {
        // When the network check fails, nothing is requested.
        if (!WhistleUtils.checkNetworkBeforeLoading(this, getAnanLoadingView()))
            return;
        // 加载群成员
        WhistleHttpApi.getInstance().getGroupUserInfo(groupId, 20,
                new LoadingResponseCallback(actLoadingView) {

                    @Override
                    public void onSuccess(
                            HttpTask task) {
                        OrgTreeBean data = (OrgTreeBean) ((DataObject) task.result).getData();
                        members = data.getUser();
                        // An empty member list switches the loading view to state 0 and returns
                        // early, leaving the title, the footer and the grid as they were, and
                        // skipping super.onSuccess.
                        if (members.size() == 0) {
                            setLoadingViewState(0);
                            return;
                        }
                        memberCount = data.getUserMemberCount();
                        setIphoneTitle(getString(R.string.group_chat_with_count, memberCount));
                        allMembersTextView.setText(getResources().getString(R.string.all_member) + "(" + memberCount + ")");
                        items.clear();
                        // Above 20 members, 19 member tiles plus one "see more" tile fill 20
                        // cells: with 35 members, count is 19 and the extra tile is added below.
                        // With 12 members there are 12 tiles and no extra tile. Exactly 20 gives
                        // 20 tiles and no extra tile.
                        int count = memberCount > 20 ? 19 : memberCount;
                        for (int i = 0; i < count; i++) {
                            // Final so that each tile's click listener opens the detail of its own
                            // member.
                            final OrgUserBean bean = members.get(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put(itemKeys[0], bean.getName());
                            map.put(itemKeys[1], bean);
                            map.put(itemKeys[2], new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    WhistleUtils.showUserDetail(UserGroupDetailActivity.this, bean);
                                }
                            });
                            items.add(map);
                        }
                        if (memberCount > 20) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put(itemKeys[0], getString(R.string.chat_see_more));
                            map.put(itemKeys[1], R.drawable.icon_user_group_more);
                            // The "see more" tile reuses the footer's listener, so both open the
                            // full member list the same way.
                            map.put(itemKeys[2], allMemberClickListener);
                            items.add(map);
                        }
                        // The adapter is notified only after items is fully rebuilt.
                        adapter.notifyDataSetChanged();
                        super.onSuccess(task);
                    }

                });
    }

    @Override
    protected void onDestroy() {
        BroadcastHelper.unregister(groupChangeReceiver);
        super.onDestroy();
    }

    /**
     * Created with the activity, before onCreate runs. It passes groupId and memberCount to the
     * full member list.
     */
    View.OnClickListener allMemberClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UserGroupDetailActivity.this, UserGroupMemberListActivity.class);
            intent.putExtra("groupId", group.getGroupId());
            intent.putExtra("memberCount", memberCount);

            // With at most 20 members, the 20-member request above already holds the whole group,
            // so the list is handed over. Otherwise it is left out, and the member list screen
            // fetches every member itself.
            if (memberCount <= 20) {
                intent.putExtra("USER_GROUP_MEMBERS", (ArrayList<OrgUserBean>) members);
            }

            startActivity(intent);
        }
    };
}
