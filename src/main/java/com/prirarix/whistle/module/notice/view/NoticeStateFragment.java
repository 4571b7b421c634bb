package com.prirarix.whistle.module.notice.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.MsgReadState;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.widget.CustomHeadView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One page of a sent notice's state: the receivers in one state (read, unread, marked, ...), as
 * the server lists them for m=orginfo&a=getMsgReadState. Each load reports to the activity through
 * onPageLoaded: (true, false) after a fresh reply, (false, true) when it failed.
 */
public abstract class NoticeStateFragment extends Fragment {
    SendedNoticeDetailActivity activity;
    ListView listView;
    final List<UserBean> users = new ArrayList<>();
    final UserAdapter adapter = new UserAdapter();
    /** The last reply; null until one has arrived. */
    MsgReadState state;

    /**
     * The state whose receivers this page lists, sent as the request's "type".
     */
    abstract String getStateType();

    /**
     * Second line of a row: the receiver's first org by default.
     */
    String describe(UserBean user) {
        if (user.getOrg() != null && !user.getOrg().isEmpty()) {
            return ((OrgInfoBean) user.getOrg().get(0)).getName();
        }
        return "";
    }

    /**
     * Takes the receivers of this page out of a reply.
     */
    List<UserBean> getUsers(MsgReadState state) {
        return state.getUser_list();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (SendedNoticeDetailActivity) getActivity();
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        listView = (ListView) root.findViewById(R.id.lv_list);
        listView.setAdapter(adapter);
        refresh();
        return root;
    }

    public void refresh() {
        if (activity == null || activity.notice == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("msg_id", activity.notice.getMsg_id());
        params.put("type", getStateType());
        Type type = new TypeToken<DataObject<MsgReadState>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100017, "m=orginfo&a=getMsgReadState", params, new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                if (!isAdded()) {
                    return;
                }
                DataObject dataObject = (DataObject) task.result;
                if (dataObject != null && dataObject.isOk() && dataObject.getData() != null) {
                    state = (MsgReadState) dataObject.getData();
                    users.clear();
                    if (getUsers(state) != null) {
                        users.addAll(getUsers(state));
                    }
                    adapter.notifyDataSetChanged();
                    state.setUpdate_time(System.currentTimeMillis());
                    activity.whistleApp.dataManager.saveReadState(activity.notice.getMsg_id(), state);
                    activity.onPageLoaded(true, false);
                } else {
                    activity.onPageLoaded(false, true);
                }
            }
        }, type, HttpRequest.HttpMethod.GET));
    }

    final class UserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public UserBean getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_double_line, parent, false);
                convertView.findViewById(R.id.item_list_double_line_iv_msg).setVisibility(View.GONE);
            }
            UserBean user = getItem(position);
            ((TextView) convertView.findViewById(R.id.item_list_double_line_tv_name)).setText(user.getName());
            ((TextView) convertView.findViewById(R.id.item_list_double_line_tv_desc)).setText(describe(user));
            ((CustomHeadView) convertView.findViewById(R.id.item_list_double_line_civ_head)).setUser(user);
            return convertView;
        }
    }
}
