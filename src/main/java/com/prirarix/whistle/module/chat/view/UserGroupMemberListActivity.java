/*
 * Shows every member of a group as double-line rows in a refreshable list. Members come either
 * from the "USER_GROUP_MEMBERS" extra, which the detail screen sends for groups of at most 20, or
 * from a server request with Integer.MAX_VALUE as the count. Each row shows the member's name and
 * head, the org with an optional title, and a teacher flag. Tapping a row opens the user's detail,
 * and the message icon starts a one-to-one chat; that icon is flagged off for the current user's
 * own row. A receiver registered in onCreate and unregistered in onDestroy closes the screen when
 * the group is left or destroyed while it is in front.
 */
package com.prirarix.whistle.module.chat.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.ContactListAdapter;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.common.widget.FanrRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserGroupMemberListActivity extends SwipeBackActivity {
    private FanrRefreshListView listView;
    private ContactListAdapter adapter;
    List<Map<String, Object>> items;
    private int[] itemLayout = {R.layout.item_list_double_line,};
    /**
     * Paired by index with itemViewIds, where two ids appear twice. The message icon gets both the
     * "msgClick" listener and the "showMsg" boolean, and the name text gets both the name and the
     * "showTeacherFlag" boolean, which the ViewBinder draws.
     */
    private String[] itemKeys = {"name", "head", "userOrg", "itemClick",
            "msgClick", "showMsg", "showTeacherFlag"};
    private int[] itemViewIds = {R.id.item_list_double_line_tv_name,
            R.id.item_list_double_line_civ_head,
            R.id.item_list_double_line_tv_desc,
            R.id.item_list_double_line_tv_item,
            R.id.item_list_double_line_iv_msg,
            R.id.item_list_double_line_iv_msg,
            R.id.item_list_double_line_tv_name};

    private BroadcastReceiver groupChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(
                Context context, Intent intent) {
            String action = intent.getAction();
            Bundle b = intent.getExtras();
            String groupId = b.getString("groupId");
            String groupName = b.getString("groupName");
            // Unlike the detail screen, this one finishes only when it is in the foreground.
            // groupId is set by loadMembers; until then no broadcast matches.
            if (("com.prirarix.whistle.action_emgroup_user_removed".equals(action) || "com.prirarix.whistle.action_emgroup_destroy".equals(action)) && UserGroupMemberListActivity.this.groupId != null && UserGroupMemberListActivity.this.groupId.equals(groupId)) {
                Activity activity = UserGroupMemberListActivity.this.application.currentActivity;
                if (activity instanceof UserGroupMemberListActivity) {
                    UserGroupMemberListActivity.this.finish();
                    CustomToast.makeText("com.prirarix.whistle.action_emgroup_user_removed".equals(action) ? getString(R.string.remove_from, groupName) : getString(
                                R.string.group_destroy, groupName),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    private String groupId;
    /**
     * Filled either from the intent extra or from the server response; showMembers turns it into
     * rows.
     */
    ArrayList<OrgUserBean> members;

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_list_common_layout);
        // Registered before any load; until loadMembers sets groupId, no broadcast matches.
        BroadcastHelper.register(groupChangeReceiver, "com.prirarix.whistle.action_emgroup_user_removed", "com.prirarix.whistle.action_emgroup_destroy");
        listView = (FanrRefreshListView) findViewById(R.id.rlv_list);
        items = new ArrayList<Map<String, Object>>();
        @SuppressWarnings("unchecked")
        Map[] maps = new HashMap[2];
        maps[0] = new HashMap<Integer, String[]>();
        maps[0].put(itemLayout[0], itemKeys);
        maps[1] = new HashMap<Integer, int[]>();
        maps[1].put(itemLayout[0], itemViewIds);

        adapter = new ContactListAdapter(this, items, itemLayout, maps[0],
                maps[1], ImageLoaderUtils.headOptions);
        adapter.viewBinder = new ContactListAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Object data,
                                   Object textRepresentation) {
                // The head view receives the whole OrgUserBean so CustomHeadView can draw that
                // user.
                if (view.getId() == R.id.item_list_double_line_civ_head
                        && data instanceof OrgUserBean) {
                    OrgUserBean user = (OrgUserBean) data;
                    ((CustomHeadView) view).setUser(user);
                    return true;
                } else if (view.getId() == R.id.item_list_double_line_tv_name
                        && data instanceof Boolean) {
                    TextView textView = (TextView) view;
                    boolean response = (Boolean) data;
                    if (response) {
                        textView.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.padding_flag_teacher));
                        IconicsDrawable icon =
                                new IconicsDrawable(UserGroupMemberListActivity.this,
                                        WhistleIconFont.Icon.ico_flag_teacher).colorRes(R.color.app_theme_color).sizeDp(16);
                        // setCompoundDrawables draws only drawables that already have bounds, so
                        // the bounds are set from the icon's minimum size first.
                        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                        textView.setCompoundDrawables(null, null, icon, null);
                    } else {
                        textView.setCompoundDrawablePadding(0);
                        textView.setCompoundDrawables(null, null, null, null);
                    }

                    return true;
                }

                return false;
            }
        };
        listView.setAdapter(adapter);
        // The initial load runs only when checkNetworkBeforeLoading passes; both retry paths use
        // checkNetworkOnRetry instead.
        if (WhistleUtils.checkNetworkBeforeLoading(this, getAnanLoadingView())) {
            loadMembers();
        }
        setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public void onRetry() {
                if (!WhistleUtils.checkNetworkOnRetry(UserGroupMemberListActivity.this, getAnanLoadingView())) {
                    return;
                }
                loadMembers();
            }

            @Override
            public void onEmptyClick(View view) {
                if (WhistleUtils.checkNetworkOnRetry(UserGroupMemberListActivity.this, getAnanLoadingView())) {
                    loadMembers();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        BroadcastHelper.unregister(groupChangeReceiver);
        super.onDestroy();
    }

    private void loadMembers() {
        Intent intent = getIntent();
        // groupId is assigned here rather than in onCreate, so the receiver only starts matching
        // once the first load has begun.
        groupId = intent.getStringExtra("groupId");
        // The count from the extra defaults to 0 and serves as the title until the real count is
        // known.
        int memberCount = intent.getIntExtra("memberCount", 0);
        setIphoneTitle(getString(R.string.group_member_with_count, String.valueOf(memberCount)));

        // The extra is present only when the detail screen had at most 20 members; otherwise
        // members is null and the server is asked.
        members = (ArrayList<OrgUserBean>) intent.getSerializableExtra("USER_GROUP_MEMBERS");
        if (members == null) {
            // Integer.MAX_VALUE is passed as the count so that no member is cut off.
            WhistleHttpApi.getInstance().getGroupUserInfo(groupId, Integer.MAX_VALUE, new LoadingResponseCallback(actLoadingView) {
                @Override
                public void onSuccess(HttpTask task) {
                    OrgTreeBean data = (OrgTreeBean) ((DataObject) task.result).getData();
                    members = (ArrayList<OrgUserBean>) data.getUser();
                    // The empty state is shown only when the response is empty and no rows exist
                    // yet. Otherwise the title takes the server's count and the rows are appended.
                    if (members.size() == 0 && items.size() == 0) {
                        setLoadingViewState(0);
                    } else {
                        setIphoneTitle(getString(R.string.group_member_with_count, data.getUserMemberCount()));
                        showMembers();
                        super.onSuccess(task);
                    }
                }
            });
        } else {
            // With members passed in, the title uses the list's own size.
            setIphoneTitle(getString(R.string.group_member_with_count, members.size()));
            showMembers();
        }
    }

    /**
     * Appends one row per member to items without clearing it first, then notifies the adapter
     * once.
     */
    final void showMembers() {
        // The current user's id is used to hide the message icon on the user's own row.
        String user_id = application.getCurrentUser().getUser_id();
        String org_name;
        for (final OrgUserBean member : members) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(itemKeys[0], member.getName());
            map.put(itemKeys[1], member);
            // A member in org "Math" with title "Lecturer" shows "Math - Lecturer"; with an empty
            // title the row shows just "Math".
            org_name = TextUtils.isEmpty(member.getTitle()) ? "" : " - " + member.getTitle();
            map.put(itemKeys[2], member.getOrg_name() + org_name);
            map.put(itemKeys[3], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WhistleUtils.showUserDetail(UserGroupMemberListActivity.this, member);
                }
            });
            map.put(itemKeys[4], new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    WhistleUtils.startChat(UserGroupMemberListActivity.this, member.getJid(), member.getName(), member.getSex());
                }
            });

            // False only for the current user's row, so nobody is offered a chat with themselves.
            map.put(itemKeys[5], !user_id.equals(member.getUser_id()));
            map.put(itemKeys[6], member.isTeacher());
            items.add(map);
        }
        adapter.notifyDataSetChanged();
    }
}
