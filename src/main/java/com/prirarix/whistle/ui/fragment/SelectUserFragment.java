/*
 * Builds a plain ListView of authorities inside SelectUserActivity, optionally topped by a
 * HeaderView of custom-group check boxes. Authorities come from getUsrAuthority and groups from
 * getCustomGroupList; both are loaded in onActivityCreated, after createContentView has built the
 * list. Tapping an authority, or the automatic path when groups cannot be picked, builds a root
 * OrgInfoBean and pushes an OrgSelectFragment as a new crumb. Ticking a group stores the choice in
 * its GroupInfo and asks the activity to update its summary.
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
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.BaseFragment;
import com.prirarix.whistle.common.entity.AuthorityBean;
import com.prirarix.whistle.common.entity.AuthorityListBean;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.module.contact.view.SelectUserActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * First page of the receiver picker. It lists the authorities the user may send through; one
 * opens its org tree to pick from. Above them, unless groups cannot be picked, the user's custom
 * groups can be ticked. Where groups cannot be picked (building a group), the picker goes
 * straight to the whole org tree.
 */
public class SelectUserFragment extends BaseFragment {

    /**
     * Must be set before createContentView, because it decides whether headerView exists;
     * onActivityCreated also skips all loading when it is false.
     */
    public boolean canSelectGroup = true;

    /** Picking receivers to relay a notice to: the authorities for relaying are listed. */
    public boolean relayMode = false;

    /**
     * Null when canSelectGroup is false.
     */
    public HeaderView headerView;

    public BaseAdapter adapter;

    /**
     * Filled only by load; the adapter reads it directly, so notifyDataSetChanged must follow each
     * change.
     */
    final List<AuthorityBean> authorities = new ArrayList<AuthorityBean>();

    ListView listView;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(activity);
        if (canSelectGroup) {
            headerView = new HeaderView(activity);
            // Added before setAdapter, which older Android versions require for header views.
            listView.addHeaderView(headerView);
        }
        adapter = new AuthorityAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the header-wrapping adapter, so the header
                // position gives no AuthorityBean and is skipped.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof AuthorityBean) {
                    AuthorityBean authority = (AuthorityBean) item;
                    openOrgTree(authority, authority.getOrganization_id(), authority.getName());
                }
            }
        });
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without group picking there is no headerView, so the screen goes straight to an org tree
        // for a made-up authority with id "all" and a null org id, which openOrgTree maps to root
        // "-1".
        if (!canSelectGroup) {
            AuthorityBean all = new AuthorityBean();
            all.setAuthority_id("all");
            openOrgTree(all, null, getString(R.string.all_group));
            return;
        }
        // Retry reruns only the authority load; the header groups are not fetched again.
        setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public void onEmptyClick(View v) {
            }

            @Override
            public void onRetry() {
                load();
            }
        });
        load();
        // Reached only when canSelectGroup is true, the same test that created headerView.
        headerView.load();
    }

    final void load() {
        showLoading(1);
        // relayMode chooses the query argument: 1 when relaying, 0 otherwise.
        WhistleHttpApi.getInstance().getUsrAuthority(relayMode ? 1 : 0, new LoadingResponseCallback(loadingView) {
            @Override
            public void onSuccess(HttpTask task) {
                super.onSuccess(task);
                // The list is replaced rather than appended, so a retry never duplicates
                // authorities; a null list, or a null authority list, leaves it empty.
                AuthorityListBean list = (AuthorityListBean) ((DataObject) task.result).getData();
                authorities.clear();
                if (list != null && list.getAuthority() != null) {
                    authorities.addAll(list.getAuthority());
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Opens the org tree seen through the authority, from its own org or else the top of the tree.
     */
    final void openOrgTree(AuthorityBean authority, String orgId, String title) {
        OrgInfoBean root = new OrgInfoBean();
        // A null or empty org id falls back to "-1"; otherwise the authority's own org is the
        // root.
        root.setOrganization_id(orgId == null || orgId.length() == 0 ? "-1" : orgId);
        root.setName(title);
        root.setCanChecked(false);
        OrgSelectFragment fragment = new OrgSelectFragment();
        fragment.authority = authority;
        fragment.orgInfo = root;
        // The cast is unconditional, so this fragment only works inside a SelectUserActivity.
        SelectUserActivity selectActivity = (SelectUserActivity) activity;
        selectActivity.showCrumbBar();
        selectActivity.pushCrumb(title, fragment);
    }

    final class AuthorityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return authorities.size();
        }

        @Override
        public Object getItem(int position) {
            return authorities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are bare TextViews created once and then reused through convertView; on reuse
            // only the text changes.
            TextView row = (TextView) convertView;
            if (row == null) {
                Context context = parent.getContext();
                row = new TextView(context);
                // 14 dp of padding is converted to pixels once for each new row.
                int padding = DisplayUtils.dp2px(context, 14);
                row.setPadding(padding, padding, padding, padding);
                row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The trailing "  >" shows that a tap opens a further page.
            row.setText(authorities.get(position).getName() + "  >");
            return row;
        }
    }

    /** The user's custom groups, each with a check box. */
    public final class HeaderView extends LinearLayout {
        /**
         * Kept in the same order as the child check boxes, since refresh pairs them by index.
         */
        final List<CustomOrgListBean.GroupInfo> groups = new ArrayList<CustomOrgListBean.GroupInfo>();

        HeaderView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        final void load() {
            WhistleHttpApi.getInstance().getCustomGroupList(new ResponseCallback() {
                @Override
                public void onResult(HttpTask task) {
                    // A failed, empty or missing response leaves the previous groups and boxes
                    // unchanged.
                    DataObject response = (DataObject) task.result;
                    if (response == null || !response.isOk() || response.getData() == null) {
                        return;
                    }
                    groups.clear();
                    List<CustomOrgListBean.GroupInfo> infos = ((CustomOrgListBean) response.getData()).getGroup_info();
                    if (infos != null) {
                        groups.addAll(infos);
                    }
                    rebuild();
                }
            });
        }

        final void rebuild() {
            // Recreates one box per group in list order, so child i always matches groups.get(i).
            removeAllViews();
            int padding = DisplayUtils.dp2px(getContext(), 12);
            for (final CustomOrgListBean.GroupInfo group : groups) {
                CheckBox box = new CheckBox(getContext());
                box.setText(group.getGroup_name());
                box.setPadding(padding, padding, padding, padding);
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The equality check turns refresh's setChecked calls, which also fire
                        // this listener, into no-ops when the stored state already matches, so
                        // only a real change updates the summary.
                        if (isChecked != group.isSelected()) {
                            group.setSelected(isChecked);
                            ((SelectUserActivity) activity).updateSummary();
                        }
                    }
                });
                addView(box);
            }
            // Sets each new box from the stored selection, so groups chosen before the list was
            // reloaded stay ticked.
            refresh();
        }

        /** Sets the check boxes from the current selection. */
        public void refresh() {
            // Bounded by both counts, so a mismatch between children and groups never goes out of
            // range.
            for (int i = 0; i < getChildCount() && i < groups.size(); i++) {
                ((CheckBox) getChildAt(i)).setChecked(groups.get(i).isSelected());
            }
        }
    }
}
