/*
 * Shows one department of the org tree as a list. refresh asks the server for the children of
 * groupId and type, and show fills items with departments first and people after. The loading
 * view's retry also calls refresh. A tapped department becomes a child GroupFragment with the same
 * startForChat, handed to ContactsActivity as a crumb. A tapped person either starts a chat and
 * closes the screen, or opens their details.
 */
package com.prirarix.whistle.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.common.app.BaseFragment;
import com.prirarix.whistle.common.entity.BaseOrgBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.module.contact.view.ContactsActivity;
import com.prirarix.whistle.module.contact.view.UserDetailInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the contacts' org tree: its departments, then its people. A department opens the
 * next level as a new crumb of the contacts screen; a person opens their details, or a chat when
 * the contacts were opened to start one.
 */
public class GroupFragment extends BaseFragment {

    /** The department shown; "-1" is the top of the tree. */
    public String groupId = "-1";

    /** The department's tree type, sent with the request for its children. */
    public String type;

    /**
     * The department's name, set by the level that opens this one.
     */
    public String title;

    /** Shown below the list when set. */
    public View footerView;

    /** A person opens a chat instead of their details. */
    public boolean startForChat;

    /**
     * Built in createContentView; show and the adapter expect it to exist.
     */
    ListView listView;

    /**
     * Departments first, then people; both the adapter and the click handler read from it.
     */
    final List<BaseOrgBean> items = new ArrayList<BaseOrgBean>();

    BaseAdapter adapter;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(activity);
        // A level covers the one below it in the contacts screen.
        listView.setBackgroundColor(Color.WHITE);
        // Added before bindList sets the adapter, because Android before API 19 rejects footers
        // added after the adapter.
        if (footerView != null) {
            listView.addFooterView(footerView);
        }
        bindList();
        return listView;
    }

    /** Shows items in listView; a row opens its department or person. */
    final void bindList() {
        adapter = new OrgItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition is used instead of items.get, so a tap on the footer yields
                // its null data and is ignored.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof OrgInfoBean) {
                    openGroup((OrgInfoBean) item);
                } else if (item instanceof OrgUserBean) {
                    openUser((OrgUserBean) item);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public void onEmptyClick(View v) {
            }

            @Override
            public void onRetry() {
                // Retry repeats the whole load, showing the loading state again.
                refresh();
            }
        });
        // The first load runs once the activity exists; openGroup has already set groupId and type
        // by then.
        refresh();
    }

    /** Loads the level again from the server. */
    public void refresh() {
        showLoading(1);
        WhistleHttpApi.getInstance().getOrgInfo(groupId, type, new LoadingResponseCallback(loadingView) {
            @Override
            public void onSuccess(HttpTask task) {
                // The parent callback, built with loadingView, runs before the rows are filled.
                super.onSuccess(task);
                // The result must be a DataObject whose data is an OrgTreeBean, or the casts throw
                // ClassCastException.
                show((OrgTreeBean) ((DataObject) task.result).getData());
                // A level with a footer is never shown as empty. A department with no children and
                // no footer shows state view 0.
                if (items.isEmpty() && footerView == null) {
                    showStateView(0);
                }
            }
        });
    }

    final void show(OrgTreeBean tree) {
        // Cleared first so a refresh replaces the level instead of appending to it; a null tree
        // leaves it empty.
        items.clear();
        if (tree != null) {
            // Order matters: departments appear above people because they are added first.
            items.addAll(tree.getOrg());
            items.addAll(tree.getUser());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The child inherits startForChat, so picking a chat partner works at any depth. The activity
     * must be a ContactsActivity or the cast throws.
     */
    void openGroup(OrgInfoBean org) {
        GroupFragment child = new GroupFragment();
        child.groupId = org.getId();
        child.type = org.getType();
        child.title = org.getName();
        child.startForChat = startForChat;
        ((ContactsActivity) activity).addCrumb(org.getName(), child);
    }

    final void openUser(OrgUserBean user) {
        if (startForChat) {
            // In chat mode the contacts screen finishes right after opening the chat, so going
            // back skips it.
            WhistleUtils.openChatWithUser(activity, user.getJid(), user.getName(), user.getSex());
            activity.finish();
        } else {
            Intent intent = new Intent(activity, UserDetailInfoActivity.class);
            // The details screen gets the user object under the "user" extra.
            intent.putExtra("user", user);
            startActivity(intent);
        }
    }

    /** A row: the avatar (initials for a department) and the name; departments get an arrow. */
    final class OrgItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are built in code once and then reused. Their children are read by index (0 head, 1
         * name, 2 arrow), so that order must not change.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                // 12 dp of side padding and 6 dp top and bottom; the same 12 dp separates the name
                // from the head and the arrow.
                int padding = DisplayUtils.dp2px(context, 12);
                row.setPadding(padding, padding / 2, padding, padding / 2);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                int side = DisplayUtils.dp2px(context, 40);
                row.addView(new CustomHeadView(context), new LinearLayout.LayoutParams(side, side));
                TextView name = new TextView(context);
                name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                name.setSingleLine(true);
                name.setPadding(padding, 0, padding, 0);
                // Width 0 with weight 1 gives the name all the space left after the 40 dp head and
                // the arrow.
                row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                TextView arrow = new TextView(context);
                arrow.setText(">");
                row.addView(arrow);
            }
            BaseOrgBean item = items.get(position);
            CustomHeadView head = (CustomHeadView) row.getChildAt(0);
            if (item instanceof OrgUserBean) {
                head.loadUser((OrgUserBean) item);
            } else {
                // Anything that isn't a user goes to loadOrgInfo.
                head.loadOrgInfo(item);
            }
            ((TextView) row.getChildAt(1)).setText(item.getName());
            // Set on every bind, because a reused row may have shown the other kind of item.
            row.getChildAt(2).setVisibility(item instanceof OrgInfoBean ? View.VISIBLE : View.GONE);
            return row;
        }
    }
}
