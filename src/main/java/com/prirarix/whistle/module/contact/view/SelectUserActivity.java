/*
 * An Android screen for choosing receivers across five kinds of target: organizations, ad hoc
 * groups, labels, users and custom groups. The activity keeps the five selection maps it gets from
 * the app's AppDataManager, and every fragment and listener reads and changes the selection
 * through them. Pages are stacked in one content container: a root SelectUserFragment plus pages
 * added by pushCrumb, each with a breadcrumb; crumb clicks, back and popFragments remove pages
 * from the top. The JUMP_TO_SELECT_USER extra picks what the OK button does: relay confirmation,
 * creating or updating a custom group, or returning the selection as a result. In mode 4 a backup
 * of the selection taken on entry lets cancel undo the changes.
 */
package com.prirarix.whistle.module.contact.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.app.manager.AppDataManager;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.AuthAdhocBean;
import com.prirarix.whistle.common.entity.AuthLabelBean;
import com.prirarix.whistle.common.entity.AuthorityListBean;
import com.prirarix.whistle.common.entity.AuthorityBean;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.http.ApiService;
import com.prirarix.whistle.http.CustomGroupTypeToken;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.http.RequestSender;
import com.prirarix.whistle.ui.fragment.OrgSelectFragment;
import com.prirarix.whistle.ui.fragment.SelectUserFragment;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.utils.DelayClickListener;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.baselib.widget.CustomToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import com.prirarix.whistle.module.notice.view.SelectedUserActivity;

public class SelectUserActivity extends IphoneTitleBarActivity implements OnClickListener {

    /**
     * Bundle keys under which onSaveInstanceState writes JSON snapshots; onCreate reads them back
     * and passes them to RestoreStateTask when the activity is recreated.
     */
    private static final String SELECT_ORG_JSON = "SELECT_ORG_JSON";
    private static final String SELECT_USER_JSON = "SELECT_USER_JSON";
    private static final String SELECT_CUSTOM_ORG_JSON = "SELECT_CUSTOM_ORG_JSON";
    private static final String ORG_TREE = "ORG_TREE";

    /**
     * Request code for SelectedUserActivity; onActivityResult uses it to know when to redraw the
     * lists and the summary.
     */
    private static final int REQUEST_CODE_FOR_SELECTED_USER = 0x01;

    AppDataManager selectionManager;
    /**
     * Index 0 is always the root userFragment added in initViews, which has no crumb, so while
     * pages are shown crumbViews holds one entry fewer than this list; pushCrumb appends to both
     * and the crumb click removes from the end of both.
     */
    List<Fragment> fragmentStack = new ArrayList<Fragment>();
    /**
     * The page that refreshFragments redraws; pushCrumb and the crumb click keep it pointing at
     * the topmost page.
     */
    Fragment currentFragment;
    private ContactSearchFragment2 searchFragment;
    SelectUserFragment userFragment;
    private View selectedBar, okButton;
    private TextView summaryText;

    LinearLayout crumbBarContent;
    HorizontalScrollView crumbBarScroll;
    List<View> crumbViews;
    private View exitView;

    private Handler handler = new Handler();

    /**
     * Relay confirmation dialog built by submitSelection in mode 1; its confirm and cancel
     * listeners get the activity.
     */
    Dialog dialog;
    // 进入的源
    int jumpMode;
    /**
     * Kept in a field so onDestroy can remove the same listener instance it added to
     * crumbBarContent.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    View crumbBar;
    private boolean selectable = true;
    String defaultOrgName;
    String groupId, msgId;

    /**
     * Live selection: orgs are keyed by the path from AppDataManager.getOrgTreePath, users by
     * user_id, ad hoc groups and labels by getId, custom groups by group_id. Each *Copy map is the
     * snapshot of the same kind taken on entry in mode 4; hasSelectionChanged and restoreSelection
     * compare the live maps against these copies.
     */
    Map<String, OrgInfoBean> selectedOrgs;
    Map<String, OrgInfoBean> selectedOrgsCopy;
    Map<String, OrgUserBean> selectedUsers;
    Map<String, OrgUserBean> selectedUsersCopy;
    Map<String, CustomOrgListBean.GroupInfo> selectedGroups;
    Map<String, CustomOrgListBean.GroupInfo> selectedGroupsCopy;
    Map<String, AuthLabelBean> selectedLabels;
    Map<String, AuthLabelBean> selectedLabelsCopy;
    Map<String, AuthAdhocBean> selectedAdhocs;
    Map<String, AuthAdhocBean> selectedAdhocsCopy;
    private Map<String, OrgTreeBean> orgTree;

    /**
     * Removes the pages from index fromIndex to the end in one transaction, always taking the last
     * one, so the top page goes first. Example: with 4 pages and fromIndex 2 the loop runs twice
     * and pages 0 and 1 remain. If fromIndex is at or past the size nothing is removed, but the
     * commit and the refresh still happen. Callers set currentFragment first, so refreshFragments
     * redraws the page that is now on top.
     */
    static void popFragments(SelectUserActivity activity, int fromIndex) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        int size = activity.fragmentStack.size();
        for (int i = fromIndex; i < size; ++i) {
            transaction.setCustomAnimations(R.anim.fm_left_in, R.anim.fm_right_out);
            transaction.remove(activity.fragmentStack.get(activity.fragmentStack.size() - 1));
            activity.fragmentStack.remove(activity.fragmentStack.size() - 1);
        }
        transaction.commit();
        activity.refreshFragments();
    }

    // 比较当前选择与进入时的备份是否不同
    static boolean hasSelectionChanged(SelectUserActivity activity) {
        // When the live selection and the backup are both empty, the method returns false at once,
        // whatever the other checks would say.
        boolean selectionEmpty = activity.selectedOrgs.isEmpty() && activity.selectedAdhocs.isEmpty()
                && activity.selectedLabels.isEmpty() && activity.selectedUsers.isEmpty()
                && activity.selectedGroups.isEmpty();
        boolean copyEmpty = activity.selectedOrgsCopy.isEmpty() && activity.selectedAdhocsCopy.isEmpty()
                && activity.selectedLabelsCopy.isEmpty() && activity.selectedUsersCopy.isEmpty()
                && activity.selectedGroupsCopy.isEmpty();
        // For each kind, a change in size means a change. Equal sizes with fewer shared keys than
        // the copy's size means keys were swapped. Example: users copy {a, b}, live {a, c}: sizes
        // 2 and 2, countCommonKeys finds 1 shared key, 1 ≠ 2, so the result is true.
        return (!selectionEmpty || !copyEmpty)
                && (activity.selectedOrgs.size() != activity.selectedOrgsCopy.size()
                || activity.selectedAdhocs.size() != activity.selectedAdhocsCopy.size()
                || activity.selectedLabels.size() != activity.selectedLabelsCopy.size()
                || activity.selectedUsers.size() != activity.selectedUsersCopy.size()
                || activity.selectedGroups.size() != activity.selectedGroupsCopy.size()
                || countCommonKeys(activity.selectedOrgs, activity.selectedOrgsCopy) != activity.selectedOrgsCopy.size()
                || countCommonKeys(activity.selectedAdhocs, activity.selectedAdhocsCopy) != activity.selectedAdhocsCopy.size()
                || countCommonKeys(activity.selectedLabels, activity.selectedLabelsCopy) != activity.selectedLabelsCopy.size()
                || countCommonKeys(activity.selectedUsers, activity.selectedUsersCopy) != activity.selectedUsersCopy.size()
                || countCommonKeys(activity.selectedGroups, activity.selectedGroupsCopy) != activity.selectedGroupsCopy.size());
    }

    // 放弃修改，恢复为进入时的选择
    static void restoreSelection(SelectUserActivity activity) {
        // An empty backup means nothing was selected on entry, so clearing the manager's whole
        // selection restores that state.
        if (activity.selectedOrgsCopy.isEmpty() && activity.selectedAdhocsCopy.isEmpty()
                && activity.selectedLabelsCopy.isEmpty() && activity.selectedGroupsCopy.isEmpty()
                && activity.selectedUsersCopy.size() == 0) {
            activity.selectionManager.clearSelection();
        } else {
            // Custom groups are restored by map membership alone. First, groups in the backup but
            // missing from the live map are marked selected and put back.
            List<CustomOrgListBean.GroupInfo> groupList = new ArrayList<CustomOrgListBean.GroupInfo>();
            for (Entry<String, CustomOrgListBean.GroupInfo> entry : activity.selectedGroupsCopy.entrySet()) {
                CustomOrgListBean.GroupInfo groupInfo = entry.getValue();
                if (!activity.selectedGroups.containsKey(groupInfo.getGroup_id())) {
                    groupList.add(groupInfo);
                }
            }
            if (groupList.size() > 0) {
                for (CustomOrgListBean.GroupInfo info : groupList) {
                    info.setSelected(true);
                    activity.selectedGroups.put(info.getGroup_id(), info);
                }
            }
            // Second pass: live groups missing from the backup are collected first and only
            // removed after the loop, because removing from selectedGroups while iterating its
            // entrySet would throw ConcurrentModificationException.
            groupList.clear();
            for (Entry<String, CustomOrgListBean.GroupInfo> entry : activity.selectedGroups.entrySet()) {
                CustomOrgListBean.GroupInfo groupInfo = entry.getValue();
                if (!activity.selectedGroupsCopy.containsKey(groupInfo.getGroup_id())) {
                    groupList.add(groupInfo);
                }
            }
            if (groupList.size() > 0) {
                for (CustomOrgListBean.GroupInfo info : groupList) {
                    info.setSelected(false);
                    activity.selectedGroups.remove(info.getGroup_id());
                }
            }
            groupList.clear();
            // The other four kinds are restored per authority, not by membership, so each uses its
            // own sync method, which compares the selectedFrom lists of the beans.
            activity.syncOrgSelection();
            activity.syncAdhocSelection();
            activity.syncLabelSelection();
            activity.syncUserSelection();
        }
    }

    // 点击确定时按进入的源处理
    static void submitSelection(SelectUserActivity activity) {
        // Each mode validates the selection in its own way; a failed check shows a toast and
        // breaks out without submitting.
        switch (activity.jumpMode) {
            case 1:
                // Relay needs a receiver according to AppDataManager.hasReceiver; the actual relay
                // work is left to the dialog's confirm listener.
                if (!AppDataManager.hasReceiver()) {
                    CustomToast.makeText(activity, R.string.plase_select_receiver, 0).show();
                    break;
                }
                activity.dialog = WhistleUtils.createConfirmDialog(activity, R.string.relay_dilaog_title,
                        R.string.relay_dilaog_msg, R.string.relay_dilaog_btn_text, R.string.cancel, false,
                        new RelayConfirmListener(activity), new RelayCancelListener(activity));
                activity.dialog.show();
                break;
            case 2: {
                // Only organizations and users count here; a selection made only of ad hoc groups,
                // labels or custom groups is rejected with the same toast.
                if (activity.selectedOrgs.size() == 0 && activity.selectedUsers.size() == 0) {
                    CustomToast.makeText(activity, R.string.org_numbers_not_null, 0).show();
                    break;
                }
                // Among the cases, only group creation checks the network before sending.
                if (!WhistleUtils.isNetworkAvailable((Context) activity)) {
                    CustomToast.makeText(activity, R.string.network_Unavailable, 0).show();
                    break;
                }
                // Group creation and the mode 3 update both serialize the selection with argument
                // 111; returnSelection uses 110.
                String memberJson = activity.selectionManager.getSelectionJson(111);
                // The loading view is turned on before the request goes out; AddGroupCallback gets
                // the activity so it can act on the response.
                activity.setLoadingViewState(1);
                AddGroupCallback callback = new AddGroupCallback(activity);
                ApiService api = ApiService.getInstance();
                String groupName = activity.defaultOrgName;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("group_name", groupName);
                params.put("group_num", memberJson);
                Type type = new CustomGroupTypeToken(api).getType();
                // POST carrying the group name from the defaultOrgName extra and the member JSON;
                // the response is parsed as the type taken from CustomGroupTypeToken.
                RequestSender.send(new HttpTask(100036,
                        "m=authority&a=setCustomAuthorityGroupInfo", params, callback, type, HttpRequest.HttpMethod.POST));
                break;
            }
            case 3: {
                // Same organization-or-user rule as mode 2, but without the network check.
                if (activity.selectedOrgs.size() == 0 && activity.selectedUsers.size() == 0) {
                    CustomToast.makeText(activity, R.string.org_numbers_not_null, 0).show();
                    break;
                }
                String memberJson = activity.selectionManager.getSelectionJson(111);
                activity.setLoadingViewState(1);
                activity.application.getUserBean().getUser_id();
                UpdateGroupCallback callback = new UpdateGroupCallback(activity);
                // Updates the custom group identified by the groupId extra with the new member
                // JSON; UpdateGroupCallback handles the reply.
                ApiService.getInstance().updateCustomGroup(activity.groupId, null, memberJson, 2, callback);
                break;
            }
            default:
                // Any of the five kinds is enough here, unlike modes 2 and 3.
                if (activity.selectedOrgs.isEmpty() && activity.selectedAdhocs.isEmpty()
                        && activity.selectedLabels.isEmpty() && activity.selectedUsers.isEmpty()
                        && activity.selectedGroups.isEmpty()) {
                    CustomToast.makeText(activity, R.string.plase_select_receiver, 0).show();
                    break;
                }
                activity.returnSelection();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_user);
        setIphoneTitle("添加接收范围");// 设置标题
        setHideIMEWithoutEt(true);
        // The three actions are registered here and unregistered in onDestroy.
        BroadcastUtils.registerReceiver(receiver, "com.prirarix.whistle.update_selected_user",
                "com.prirarix.whistle.update_selected_user_from_search", "com.prirarix.whistle.action_notice_is_canceled");
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            jumpMode = extra.getInt("JUMP_TO_SELECT_USER");
            switch (jumpMode) {
                case 1:
                    msgId = extra.getString("msg_id");
                    break;
                case 2:
                    defaultOrgName = extra.getString("defaultOrgName");
                    setIphoneTitle("添加分组");
                    selectable = false;
                    break;
                case 3:
                    groupId = extra.getString("groupId");
                    setIphoneTitle("添加分组");
                    selectable = false;
                    break;
                default:
                    break;
            }
        }
        // Assigned before either branch, because both the restore path and loadSelectionMaps rely
        // on the manager.
        selectionManager = application.getSelectManager();
        // After recreation the saved JSON strings go to RestoreStateTask; on this path onCreate
        // itself calls neither loadSelectionMaps nor initViews. Keys for empty kinds were never
        // saved, so getString returns null for them.
        if (savedInstanceState != null) {
            String orgTree = savedInstanceState.getString(ORG_TREE);
            String selectedOrgsStr = savedInstanceState.getString(SELECT_ORG_JSON);
            String selectedGroupsStr = savedInstanceState.getString(SELECT_CUSTOM_ORG_JSON);
            String selectedUsersStr = savedInstanceState.getString(SELECT_USER_JSON);
            new RestoreStateTask(this, orgTree, selectedOrgsStr, selectedGroupsStr, selectedUsersStr).execute();
        } else {
            // The maps must be loaded before initViews, because initViews ends with updateSummary,
            // which reads their sizes.
            loadSelectionMaps();
            initViews();
            if (jumpMode == 4) {
                this.orgTree = selectionManager.getOrgTree();
                // putAll copies only the map entries: the copies hold the same bean objects as the
                // live maps. copySelectedFrom is then called on each copied org, ad hoc, label and
                // user bean; groups skip this step because restoreSelection handles them by
                // membership only.
                selectedGroupsCopy = new HashMap<String, CustomOrgListBean.GroupInfo>();
                selectedGroupsCopy.putAll(selectedGroups);
                selectedOrgsCopy = new HashMap<String, OrgInfoBean>();
                selectedOrgsCopy.putAll(selectedOrgs);
                selectedAdhocsCopy = new HashMap<String, AuthAdhocBean>();
                selectedAdhocsCopy.putAll(selectedAdhocs);
                selectedLabelsCopy = new HashMap<String, AuthLabelBean>();
                selectedLabelsCopy.putAll(selectedLabels);
                selectedUsersCopy = new HashMap<String, OrgUserBean>();
                selectedUsersCopy.putAll(selectedUsers);
                if (selectedOrgsCopy.size() > 0) {
                    for (Entry<String, OrgInfoBean> org : selectedOrgsCopy.entrySet()) {
                        org.getValue().copySelectedFrom();
                    }
                }
                if (selectedAdhocsCopy.size() > 0) {
                    for (Entry<String, AuthAdhocBean> org : selectedAdhocsCopy.entrySet()) {
                        org.getValue().copySelectedFrom();
                    }
                }
                if (selectedLabelsCopy.size() > 0) {
                    for (Entry<String, AuthLabelBean> org : selectedLabelsCopy.entrySet()) {
                        org.getValue().copySelectedFrom();
                    }
                }
                if (selectedUsersCopy.size() > 0) {
                    for (Entry<String, OrgUserBean> org : selectedUsersCopy.entrySet()) {
                        org.getValue().copySelectedFrom();
                    }
                }
            }
        }
    }

    @Override
    protected View createLeftView() {
        // The title bar's left button shares cancelListener with onBackPressed at the root page.
        View view = generateTextLeftView(R.string.cancel);
        view.setOnClickListener(cancelListener);
        return view;
    }

    private static <K, V> int countCommonKeys(Map<K, V> map1, Map<K, V> map2) {
        // Counts keys of map1 that also occur in map2. Combined with equal sizes, a count equal to
        // map2's size means both maps have the same key set. Example: map1 {x, y, z}, map2 {y, z}
        // gives 2.
        int number = 0;
        for (Entry<K, V> entry : map1.entrySet()) {
            if (map2.containsKey(entry.getKey())) {
                number++;
            }
        }
        return number;
    }

    final void syncOrgSelection() {
        // Restores organization choices per authority. For each backup org, every authority in its
        // tempSelectedFrom list gives a tree path; if the live map has no org at that path, or
        // that org is not selected from the authority, the backup bean at that path is marked
        // selected from it again. The null check inside the condition reduces it to "missing or
        // not selected".
        for (Entry<String, OrgInfoBean> entry : selectedOrgsCopy.entrySet()) {
            OrgInfoBean orgInfoBean = entry.getValue();
            List<AuthorityBean> selectedFroms = orgInfoBean.getTempSelectedFrom();
            for (AuthorityBean auth : selectedFroms) {
                String orgTreePath = AppDataManager.getOrgTreePath(orgInfoBean, auth);
                OrgInfoBean childInfo = selectedOrgs.get(orgTreePath);
                if (childInfo == null || !(childInfo != null && childInfo.isSelectedFrom(auth))) {
                    selectedOrgsCopy.get(orgTreePath).setSelectedFrom(auth, true);
                }
            }
            // Authorities the bean is selected from now, whose path is missing from the backup or
            // which are not in its temp list, were added after entry; they are collected first and
            // deselected on the live org at that path.
            List<AuthorityBean> deleteList = new ArrayList<AuthorityBean>();
            for (AuthorityBean auth : orgInfoBean.getSelectedFrom()) {
                String orgTreePath = AppDataManager.getOrgTreePath(orgInfoBean, auth);
                OrgInfoBean childOrgBean = selectedOrgsCopy.get(orgTreePath);
                if (childOrgBean == null || !(childOrgBean != null && selectedFroms.contains(auth))) {
                    deleteList.add(auth);
                }
            }
            if (deleteList.size() > 0) {
                for (AuthorityBean auth : deleteList) {
                    selectedOrgs.get(AppDataManager.getOrgTreePath(orgInfoBean, auth)).setSelectedFrom(auth,
                            false);
                }
            }
        }
        // Any live org whose temp list is empty had no selection on entry and is dropped with
        // removeSelected; the list is built first so removeSelected only runs after the iteration
        // over selectedOrgs ends.
        List<OrgInfoBean> deleteList = new ArrayList<OrgInfoBean>();
        for (Entry<String, OrgInfoBean> entry : selectedOrgs.entrySet()) {
            OrgInfoBean deleteInfo = entry.getValue();
            if (deleteInfo.getTempSelectedFrom().size() == 0) {
                deleteList.add(deleteInfo);
            }
        }
        if (deleteList.size() > 0) {
            for (OrgInfoBean info : deleteList) {
                info.removeSelected();
            }
        }
    }

    final void syncAdhocSelection() {
        // Same three steps as syncOrgSelection, but ad hoc groups are looked up by getId instead
        // of a tree path, and missing authorities are re-marked on the backup bean itself.
        for (Entry<String, AuthAdhocBean> entry : selectedAdhocsCopy.entrySet()) {
            AuthAdhocBean adhocBean = entry.getValue();
            List<AuthorityBean> selectedFroms = adhocBean.getTempSelectedFrom();
            for (AuthorityBean auth : selectedFroms) {
                AuthAdhocBean adhocInfo = selectedAdhocs.get(adhocBean.getId());
                if (adhocInfo == null || !(adhocInfo != null && adhocInfo.isSelectedFrom(auth))) {
                    adhocBean.setSelectedFrom(auth, true);
                }
            }
            List<AuthorityBean> deleteList = new ArrayList<AuthorityBean>();
            // Every authority the bean now holds that is not in its temp list, or whose id is
            // absent from the backup, is deselected on the live entry with the same id.
            for (AuthorityBean auth : adhocBean.getSelectedFrom()) {
                AuthAdhocBean authorityBean = selectedAdhocsCopy.get(adhocBean.getId());
                if (authorityBean == null || !(authorityBean != null && selectedFroms.contains(auth))) {
                    deleteList.add(auth);
                }
            }
            if (deleteList.size() > 0) {
                for (AuthorityBean auth : deleteList) {
                    selectedAdhocs.get(adhocBean.getId()).setSelectedFrom(auth,
                            false);
                }
            }
        }
        // Ad hoc groups with an empty temp list are dropped after the loop, so selectedAdhocs is
        // not changed during iteration.
        List<AuthAdhocBean> deleteList = new ArrayList<AuthAdhocBean>();
        for (Entry<String, AuthAdhocBean> entry : selectedAdhocs.entrySet()) {
            AuthAdhocBean deleteInfo = entry.getValue();
            if (deleteInfo.getTempSelectedFrom().size() == 0) {
                deleteList.add(deleteInfo);
            }
        }
        if (deleteList.size() > 0) {
            for (AuthAdhocBean info : deleteList) {
                info.removeSelected();
            }
        }
    }

    final void syncLabelSelection() {
        // Labels follow the ad hoc pattern, keyed by getId: re-select the authorities recorded on
        // entry, deselect the ones added since, then drop labels that had none.
        for (Entry<String, AuthLabelBean> entry : selectedLabelsCopy.entrySet()) {
            AuthLabelBean labelBean = entry.getValue();
            List<AuthorityBean> selectedFroms = labelBean.getTempSelectedFrom();
            for (AuthorityBean auth : selectedFroms) {
                AuthLabelBean adhocInfo = selectedLabels.get(labelBean.getId());
                if (adhocInfo == null || !(adhocInfo != null && adhocInfo.isSelectedFrom(auth))) {
                    labelBean.setSelectedFrom(auth, true);
                }
            }
            List<AuthorityBean> deleteList = new ArrayList<AuthorityBean>();
            for (AuthorityBean auth : labelBean.getSelectedFrom()) {
                AuthLabelBean labelBean1 = selectedLabelsCopy.get(labelBean.getId());
                if (labelBean1 == null || !(labelBean1 != null && selectedFroms.contains(auth))) {
                    deleteList.add(auth);
                }
            }
            if (deleteList.size() > 0) {
                for (AuthorityBean auth : deleteList) {
                    selectedLabels.get(labelBean.getId()).setSelectedFrom(auth,
                            false);
                }
            }
        }
        // Removal again waits until the iteration over selectedLabels has finished.
        List<AuthLabelBean> deleteList = new ArrayList<AuthLabelBean>();
        for (Entry<String, AuthLabelBean> entry : selectedLabels.entrySet()) {
            AuthLabelBean deleteInfo = entry.getValue();
            if (deleteInfo.getTempSelectedFrom().size() == 0) {
                deleteList.add(deleteInfo);
            }
        }
        if (deleteList.size() > 0) {
            for (AuthLabelBean info : deleteList) {
                info.removeSelected();
            }
        }
    }

    final void syncUserSelection() {
        // Users follow the same pattern, keyed by user_id; the re-select step goes through
        // selectedUsersCopy.get, which looks up the same id as the entry being visited.
        for (Entry<String, OrgUserBean> entry : selectedUsersCopy.entrySet()) {
            OrgUserBean userBean = entry.getValue();
            List<AuthorityBean> selectedFroms = userBean.getTempSelectedFrom();
            for (AuthorityBean auth : selectedFroms) {
                OrgUserBean userInfo = selectedUsers.get(userBean.getUser_id());
                if (userInfo == null || !(userInfo != null && userInfo.isSelectedFrom(auth))) {
                    selectedUsersCopy.get(userBean.getUser_id()).setSelectedFrom(auth, true);
                }
            }
            List<AuthorityBean> deleteList = new ArrayList<AuthorityBean>();
            for (AuthorityBean auth : userBean.getSelectedFrom()) {
                OrgUserBean adhocInfo = selectedUsersCopy.get(userBean.getUser_id());
                if (adhocInfo == null || !(adhocInfo != null && selectedFroms.contains(auth))) {
                    deleteList.add(auth);
                }
            }
            if (deleteList.size() > 0) {
                for (AuthorityBean auth : deleteList) {
                    selectedUsers.get(userBean.getUser_id()).setSelectedFrom(auth,
                            false);
                }
            }
        }
        // Users with an empty temp list are removed with removeSelected after the scan of
        // selectedUsers.
        List<OrgUserBean> deleteList = new ArrayList<OrgUserBean>();
        for (Entry<String, OrgUserBean> entry : selectedUsers.entrySet()) {
            OrgUserBean deleteInfo = entry.getValue();
            if (deleteInfo.getTempSelectedFrom().size() == 0) {
                deleteList.add(deleteInfo);
            }
        }
        if (deleteList.size() > 0) {
            for (OrgUserBean info : deleteList) {
                info.removeSelected();
            }
        }
    }

    /**
     * Field initializers run when the activity object is built, so both listeners exist before
     * onCreate calls createLeftView or initViews.
     */
    private OnClickListener cancelListener = new CancelClickListener2(this);

    private OnClickListener exitListener = new ExitClickListener(this);


    @Override
    public void onBackPressed() {
        // With the root and one page, the exit view handles leaving that page. Deeper, clicking
        // the crumb before the last pops one page: with 3 pages there are 2 crumbs, index 0 is
        // clicked, and popFragments(2) leaves 2 pages. At the root, back acts like the cancel
        // button.
        if (fragmentStack.size() == 2) {
            exitView.performClick();
        } else if (fragmentStack.size() > 1) {
            crumbViews.get(crumbViews.size() - 2).performClick();
        } else {
            cancelListener.onClick(leftView);
        }
    }

    final void loadSelectionMaps() {
        // The activity reads and writes the selection only through these five references.
        selectedOrgs = selectionManager.getSelectedOrgs();
        selectedUsers = selectionManager.getSelectedUsers();
        selectedGroups = selectionManager.getSelectedGroups();
        selectedAdhocs = selectionManager.getSelectedAdhocs();
        selectedLabels = selectionManager.getSelectedLabels();
    }

    final void initViews() {
        crumbBar = findViewById(R.id.act_select_user_crumb_bar);
        // Hidden until showCrumbBar is called.
        crumbBar.setVisibility(View.GONE);
        exitView = findViewById(R.id.act_select_user_exit);
        exitView.setOnClickListener(exitListener);
        crumbBarScroll = (HorizontalScrollView) findViewById(R.id.crumb_bar_hsv);
        crumbBarContent = (LinearLayout) findViewById(R.id.crumb_bar_content);
        selectedBar = findViewById(R.id.ll_act_select_user_selected);
        selectedBar.setOnClickListener(this);
        summaryText = (TextView) findViewById(R.id.tv_act_select_user_desc);
        okButton = findViewById(R.id.btn_act_select_user_ok);
        // Buttons and the summary text must be found before updateSummary runs at the end of this
        // method.
        okButton.setOnClickListener(new OkClickListener(this));
        crumbViews = new ArrayList<View>();
        layoutListener = new LayoutChangeListener(this);
        crumbBarContent.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        searchFragment = new ContactSearchFragment2();
        // The search fragment gets its container view assigned before the transaction adds it.
        searchFragment.contentView = findViewById(R.id.act_select_user_search);
        userFragment = new SelectUserFragment();
        // Group creation and group editing can't pick custom groups, and relay mode switches the
        // root list into its relay behaviour.
        if (jumpMode == 2 || jumpMode == 3) {
            userFragment.canSelectGroup = false;
        }
        if (jumpMode == 1) {
            userFragment.relayMode = true;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.act_select_user_search, searchFragment);
        ft.add(R.id.act_select_user_content, userFragment);
        ft.commit();
        // The root page joins the stack without a crumb, which is what gives crumbViews its offset
        // of one.
        fragmentStack.add(userFragment);
        currentFragment = userFragment;
        updateSummary();
    }

    public final void pushCrumb(String tabTitle, Fragment targetFragment) {
        // Appends the page and its crumb together, so the stack and the crumb list stay one apart.
        fragmentStack.add(targetFragment);
        TextView crumb = (TextView) View.inflate(this, R.layout.item_crumb, null);
        crumb.setText(tabTitle);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(DisplayUtils.dp2px(this, 5.0F), 0, 0, 0);
        crumb.setLayoutParams(lp);
        crumb.setOnClickListener(new CrumbClickListener(targetFragment));
        crumbBarContent.addView(crumb);
        // The previously last crumb may have been disabled by a crumb click; it is enabled again
        // so it can be used to go back.
        if (crumbViews.size() > 0) {
            TextView view = (TextView) crumbViews.get(crumbViews.size() - 1);
            view.setEnabled(true);
        }
        crumbViews.add(crumb);
        int effect = 0;
        // In group modes, opening the all_group page uses no slide animation; every other push
        // slides in from the right.
        if (jumpMode == 2 || jumpMode == 3) {
            if (getResources().getString(R.string.all_group).equals(tabTitle)) {
                effect = -1;
            }
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (effect == 0) {
            transaction.setCustomAnimations(R.anim.fm_right_in, R.anim.fm_left_out);
        }
        // Pages are added, not replaced, so lower pages stay in the container and popFragments
        // only has to remove the top ones.
        transaction.add(R.id.act_select_user_content, targetFragment).commit();
        currentFragment = targetFragment;
    }

    public final void updateSummary() {
        String summary = "";
        // Organizations, ad hoc groups and labels are counted together under 个组织. Example: 2 orgs,
        // 1 label and 3 users give "3个组织，3个人，", which becomes "3个组织，3个人" once the trailing comma
        // is cut.
        int orgCount = selectedOrgs.size() + selectedAdhocs.size() + selectedLabels.size();
        if (orgCount > 0) {
            summary = summary + orgCount + "个组织，";
        }
        if (selectedGroups.size() > 0) {
            summary = summary + selectedGroups.size() + "个组，";
        }
        if (selectedUsers.size() > 0) {
            summary = summary + selectedUsers.size() + "个人，";
        }
        // An empty summary means nothing is selected: OK and the selected-items bar are disabled
        // and the bottom mask is shown.
        okButton.setEnabled(!TextUtils.isEmpty(summary));
        selectedBar.setEnabled(TextUtils.isEmpty(summary) ? false : true);
        findViewById(R.id.view_bottom_mask).setVisibility(
                TextUtils.isEmpty(summary) ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(summary)) {
            // Each part ends with a full-width comma, so the final character is always that comma.
            summary = summary.substring(0, summary.length() - 1);
        }
        summaryText.setText(summary);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_act_select_user_selected:// 查看已选
                // Passes the mode on so SelectedUserActivity can act on it; onActivityResult
                // handles the return.
                Intent intent = new Intent(this, SelectedUserActivity.class);
                intent.putExtra("JUMP_TO_SELECT_USER", jumpMode);
                startActivityForResult(intent, REQUEST_CODE_FOR_SELECTED_USER);
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored: the lists and the summary are redrawn after any return from
        // SelectedUserActivity.
        if (requestCode == REQUEST_CODE_FOR_SELECTED_USER) {
            refreshFragments();
            updateSummary();
        }
    }

    final void refreshFragments() {
        if (currentFragment != null) {
            // The root list only needs its adapter and optional header redrawn.
            if (currentFragment instanceof SelectUserFragment) {
                SelectUserFragment frag = (SelectUserFragment) currentFragment;
                frag.adapter.notifyDataSetChanged();
                if (frag.headerView != null) {
                    frag.headerView.refresh();
                }
            }
        }
        if (currentFragment != null) {
            // An org page recounts its selected entries under its own authority, counting items
            // selected either directly or through a parent.
            if (currentFragment instanceof OrgSelectFragment) {
                OrgSelectFragment frag = (OrgSelectFragment) currentFragment;
                if (frag.selectAllCheckBox != null) {
                    frag.selectedOrgCount = 0;
                    frag.selectedUserCount = 0;
                    if (frag.orgList != null && frag.orgList.size() > 0) {
                        for (OrgInfoBean info : frag.orgList) {
                            frag.selectedOrgCount += info.isSelectedFrom(frag.authority)
                                    || info.isParentSelectedFrom(frag.authority) ? 1 : 0;
                        }
                    }
                    if (frag.userList != null && frag.userList.size() > 0) {
                        for (OrgUserBean user : frag.userList) {
                            frag.selectedUserCount += user.isSelectedFrom(frag.authority)
                                    || user.isParentSelectedFrom(frag.authority) ? 1 : 0;
                        }
                    }
                    // Select-all is checked if the page's org is itself selected, or if every item
                    // is. Example: 5 items with 3 orgs and 2 users selected gives 5 == 5, so it is
                    // checked.
                    frag.selectAllCheckBox.setChecked(frag.orgInfo.isSelectedFrom(frag.authority)
                            || frag.orgInfo.isParentSelectedFrom(frag.authority)
                            || frag.itemList.size() == frag.selectedOrgCount + frag.selectedUserCount);
                }
                frag.adapter.notifyDataSetChanged();
            }
        }
        // The search results are redrawn only while they are shown.
        if (searchFragment.searchShown) {
            ContactSearchFragment2 frag = searchFragment;
            if (frag.adapter != null) {
                frag.adapter.notifyDataSetChanged();
            }
        }
    }

    final void returnSelection() {
        AppDataManager selectionMgr = application.getSelectManager();
        Intent intent = new Intent();
        // The selection JSON is built with argument 110 and returned with the receiver bean;
        // finish follows setResult so the caller gets RESULT_OK.
        intent.putExtra("JSON", selectionMgr.getSelectionJson(110));
        intent.putExtra("RECEIVER_BEAN", selectionMgr.getReceiverBean());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The org tree is always saved; the selection JSON is saved only for non-empty kinds, so
        // onCreate gets null for the others.
        outState.putString(ORG_TREE, selectionManager.getOrgTreeJson());
        if (selectedOrgs.size() > 0) {
            outState.putString(SELECT_ORG_JSON, selectionManager.getSelectedOrgJson());
        }
        if (selectedUsers.size() > 0) {
            outState.putString(SELECT_USER_JSON, selectionManager.getSelectedUserJson());
        }
        if (selectedGroups.size() > 0) {
            outState.putString(SELECT_CUSTOM_ORG_JSON, selectionManager.getSelectedCustomOrgJson());
        }
        super.onSaveInstanceState(outState);
    }

    AsyncTask<Void, Void, Void> loadTask = new SelectUserLoadTask(this);

    /**
     * Listens for the three actions registered in onCreate; it gets the activity so it can update
     * the selection views.
     */
    private BroadcastReceiver receiver = new SelectUserReceiver(this);

    public final void showCrumbBar() {
        // Public so fragments can reveal the bar that initViews hid.
        crumbBar.setVisibility(View.VISIBLE);
    }

    /**
     * Each crumb remembers the page it opened, so a click can bring that page back to the top.
     */
    private final class CrumbClickListener extends DelayClickListener {
        private Fragment targetFragment;

        public CrumbClickListener(Fragment targetFragment) {
            this.targetFragment = targetFragment;
            // Sets the delay used by the DelayClickListener base, which calls onDelayedClick.
            delayTime = 1000;
        }

        @Override
        public final void onDelayedClick(View v) {
            // currentFragment is set before popFragments, whose refreshFragments call then redraws
            // the page being returned to.
            currentFragment = targetFragment;
            // The crumb of the visible page is disabled; pushCrumb enables it again when a deeper
            // page is opened.
            v.setEnabled(false);
            int position = crumbViews.indexOf(v);
            // Example: 4 crumbs and a click on index 1: removeViews(2, 2) drops the last two
            // views, the loop drops two list entries, and popFragments(3) keeps the root and the
            // pages of crumbs 0 and 1.
            crumbBarContent.removeViews(position + 1, crumbBarContent.getChildCount()
                    - position - 1);
            int size = crumbViews.size();
            for (int i = position + 1; i < size; ++i) {
                crumbViews.remove(crumbViews.size() - 1);
            }
            // 面包屑比页面栈少一个根页面
            popFragments(SelectUserActivity.this, position + 2);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate and drops any pending handler callbacks
        // so none run after the activity is gone.
        BroadcastUtils.unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
        // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean); older devices need
        // the deprecated removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            crumbBarContent.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            crumbBarContent.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        super.onDestroy();
    }
}
