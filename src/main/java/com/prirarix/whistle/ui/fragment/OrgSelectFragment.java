/*
 * Lists the sub-orgs and people of orgInfo as fetched for authority. Selection marks live on the
 * beans themselves, set and read per authority. load fills the lists, reusing any bean already
 * held in AppDataManager's selection. Row and header taps go through setItemSelected and
 * selectAll, which rewrite marks and end in refreshState, the one place that updates counts,
 * header box, rows and the activity summary. The creator must set authority and orgInfo before
 * loading, since load reads both.
 */
package com.prirarix.whistle.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.app.manager.AppDataManager;
import com.prirarix.whistle.common.app.BaseFragment;
import com.prirarix.whistle.common.entity.AuthorityBean;
import com.prirarix.whistle.common.entity.BaseOrgBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.module.contact.view.SelectUserActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One org of the receiver picker, browsed through one authority: its sub-orgs and people, each
 * with a check box, and "select all" on top. A ticked org covers everyone under it, so ticking all
 * ticks the org itself; unticking one row of a ticked org ticks its siblings instead. A tap on a
 * sub-org opens it as the next crumb. The org of an authority's top level cannot be ticked itself,
 * so there "select all" ticks each row.
 */
public class OrgSelectFragment extends BaseFragment {

    /** The authority the selection is made through. */
    public AuthorityBean authority;

    /** The org shown. */
    public OrgInfoBean orgInfo;

    public final List<OrgInfoBean> orgList = new ArrayList<OrgInfoBean>();

    public final List<OrgUserBean> userList = new ArrayList<OrgUserBean>();

    /** The orgs, then the people, as listed. */
    public final List<BaseOrgBean> itemList = new ArrayList<BaseOrgBean>();

    public CheckBox selectAllCheckBox;

    /**
     * Both counts are rebuilt from zero by refreshState and include rows ticked only through the
     * shown org.
     */
    public int selectedOrgCount;

    public int selectedUserCount;

    public BaseAdapter adapter;

    ListView listView;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(activity);
        selectAllCheckBox = new CheckBox(activity);
        selectAllCheckBox.setText("全选");
        int padding = DisplayUtils.dp2px(activity, 12);
        selectAllCheckBox.setPadding(padding, padding, padding, padding);
        // A click listener rather than a checked-change listener, so setChecked in refreshState
        // never calls selectAll back.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll(selectAllCheckBox.isChecked());
            }
        });
        listView.addHeaderView(selectAllCheckBox);
        adapter = new SelectAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the header, and getItemAtPosition yields no bean for it, so a
                // header tap falls through both branches.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof OrgInfoBean) {
                    // The child shares this authority and shows the tapped org; pushCrumb needs
                    // the activity to be a SelectUserActivity.
                    OrgSelectFragment child = new OrgSelectFragment();
                    child.authority = authority;
                    child.orgInfo = (OrgInfoBean) item;
                    ((SelectUserActivity) activity).pushCrumb(((OrgInfoBean) item).getName(), child);
                } else if (item instanceof OrgUserBean) {
                    OrgUserBean user = (OrgUserBean) item;
                    // A person's row toggles on a tap anywhere on it, while an org row changes
                    // only through its check box.
                    setItemSelected(user, !isChecked(user));
                }
            }
        });
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retry repeats the same request; a tap on the empty view does nothing.
        setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public void onEmptyClick(View v) {
            }

            @Override
            public void onRetry() {
                load();
            }
        });
        // Loading waits until the views built in createContentView exist, because refreshState
        // uses them.
        load();
    }

    final void load() {
        showLoading(1);
        WhistleHttpApi.getInstance().getOrgInfo(orgInfo.getId(), authority.getAuthority_id(), new LoadingResponseCallback(loadingView) {
            @Override
            public void onSuccess(HttpTask task) {
                super.onSuccess(task);
                OrgTreeBean tree = (OrgTreeBean) ((DataObject) task.result).getData();
                // All three lists are cleared on every success, so a retry never doubles rows, and
                // a null tree leaves them empty.
                orgList.clear();
                userList.clear();
                itemList.clear();
                if (tree != null) {
                    AppDataManager selection = AppDataManager.getInstance();
                    for (OrgInfoBean org : tree.getOrg()) {
                        // The instance already in the selection keeps its selection sources.
                        OrgInfoBean selected = selection.getSelectedOrgs().get(AppDataManager.getOrgTreePath(org, authority));
                        OrgInfoBean item = selected != null ? selected : org;
                        // Every row, reused or fresh, points at the shown org as its select
                        // parent.
                        item.setSelectParent(orgInfo);
                        orgList.add(item);
                    }
                    for (OrgUserBean user : tree.getUser()) {
                        OrgUserBean selected = selection.getSelectedUsers().get(user.getId());
                        OrgUserBean item = selected != null ? selected : user;
                        item.setSelectParent(orgInfo);
                        userList.add(item);
                    }
                }
                itemList.addAll(orgList);
                itemList.addAll(userList);
                refreshState();
                // An empty result, a null tree included, shows state view 0 after refreshState has
                // run with no rows.
                if (itemList.isEmpty()) {
                    showStateView(0);
                }
            }
        });
    }

    /**
     * Own marks and covering marks are kept apart; either one, through this authority, makes the
     * row show as ticked.
     */
    final boolean isChecked(BaseOrgBean item) {
        return item.isSelectedFrom(authority) || item.isParentSelectedFrom(authority);
    }

    final void setItemSelected(BaseOrgBean item, boolean selected) {
        // Worked case: the org is ticked with rows A, B and C, and the user unticks B. B is only
        // covered, so the org loses its mark, A and C gain their own, and B stays unticked.
        if (!selected && item.isParentSelectedFrom(authority)) {
            // The org covered this row: it is unticked and every other row is ticked instead.
            orgInfo.setSelectedFrom(authority, false);
            for (BaseOrgBean other : itemList) {
                other.setSelectedFrom(authority, other != item);
            }
        } else {
            // Example: rows A and B, A already ticked, B ticked now. All rows then hold their own
            // mark, so selectAll(true) moves the selection onto the org and clears both rows.
            item.setSelectedFrom(authority, selected);
            if (selected && orgInfo.isCanChecked() && allItemsSelected()) {
                selectAll(true);
                // selectAll has already called refreshState, so returning skips a second refresh.
                return;
            }
        }
        refreshState();
    }

    /**
     * Only own marks count, and an empty list yields false, so an org with no rows never reports
     * all selected.
     */
    final boolean allItemsSelected() {
        for (BaseOrgBean item : itemList) {
            if (!item.isSelectedFrom(authority)) {
                return false;
            }
        }
        return !itemList.isEmpty();
    }

    final void selectAll(boolean selected) {
        // Unticking here leaves nothing ticked, since the rows' own marks are cleared as well.
        if (orgInfo.isCanChecked()) {
            orgInfo.setSelectedFrom(authority, selected);
            // Ticking the org covers its rows, so they are not kept on their own.
            for (BaseOrgBean item : itemList) {
                item.setSelectedFrom(authority, false);
            }
        } else {
            // An org that cannot be ticked keeps one mark per row instead, for ticking and
            // unticking alike.
            for (BaseOrgBean item : itemList) {
                item.setSelectedFrom(authority, selected);
            }
        }
        refreshState();
    }

    /** Counts the ticked rows, sets "select all" to match and tells the picker. */
    final void refreshState() {
        selectedOrgCount = 0;
        selectedUserCount = 0;
        for (OrgInfoBean org : orgList) {
            selectedOrgCount += isChecked(org) ? 1 : 0;
        }
        for (OrgUserBean user : userList) {
            selectedUserCount += isChecked(user) ? 1 : 0;
        }
        // Example: 2 orgs and 3 people all ticked give 5 == 5, so the header is ticked. With no
        // rows, only the shown org's own state decides.
        selectAllCheckBox.setChecked(isChecked(orgInfo)
                || (!itemList.isEmpty() && itemList.size() == selectedOrgCount + selectedUserCount));
        adapter.notifyDataSetChanged();
        ((SelectUserActivity) activity).updateSummary();
    }

    /** A row: check box, name, and an arrow for an org. */
    final class SelectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // convertView, when given, is a row built below, so the cast holds. Children are read
            // by index 0, 1 and 2, so their order must stay.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                int padding = DisplayUtils.dp2px(context, 12);
                row.setPadding(padding, padding, padding, padding);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                CheckBox checkBox = new CheckBox(context);
                // Not focusable, so the row still receives list item clicks.
                checkBox.setFocusable(false);
                row.addView(checkBox);
                TextView name = new TextView(context);
                name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                name.setSingleLine(true);
                row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                TextView arrow = new TextView(context);
                arrow.setText(">");
                row.addView(arrow);
            }
            final BaseOrgBean item = itemList.get(position);
            CheckBox checkBox = (CheckBox) row.getChildAt(0);
            // The old listener is dropped before setChecked, so binding a reused row to a new item
            // does not run setItemSelected for the item it showed before.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(isChecked(item));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setItemSelected(item, isChecked);
                }
            });
            ((TextView) row.getChildAt(1)).setText(item.getName());
            // Hidden for people, since only orgs can be opened.
            row.getChildAt(2).setVisibility(item instanceof OrgInfoBean ? View.VISIBLE : View.GONE);
            return row;
        }
    }
}
