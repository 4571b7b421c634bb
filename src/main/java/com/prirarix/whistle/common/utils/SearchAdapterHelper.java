/*
 * Turns an OrgTreeBean search result into row maps for a ContactListAdapter, users first and orgs
 * after, each keyed by ITEM_KEYS. createAdapter refills the public dataList and hands it to the
 * adapter. Names go through highlightKeyword. A row's subtitle flag is true only when showUserOrg
 * is set and the org name is non-empty.
 */
package com.prirarix.whistle.common.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.ContactListAdapter;
import com.prirarix.whistle.module.contact.view.ConversationListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of a contact search in the conversation list: the users found (tapping one opens a
 * chat with them) and the orgs found, each with the org it belongs to.
 */
public final class SearchAdapterHelper {
    /**
     * Every row uses this one layout, which is the only key in both maps built by createAdapter.
     */
    static final int[] ITEM_LAYOUTS = {R.layout.item_list_fm};
    /**
     * Parallel to ITEM_VIEW_IDS by index: key i binds to view id i, so showUserOrg and userOrg
     * both target tv_item_desc.
     */
    static final String[] ITEM_KEYS = {"name", "head", "show_arrow", "onItemClick", "showUserOrg", "userOrg"};
    static final int[] ITEM_VIEW_IDS = {R.id.tv_item_name, R.id.iv_item_head, R.id.iv_item_right, R.id.ll_item,
            R.id.tv_item_desc, R.id.tv_item_desc};

    private final ConversationListFragment parent;
    private final WhistleApplication application;
    /**
     * Set by createAdapter and read by buildItems. A direct buildItems call therefore uses the
     * last value given, or false before any createAdapter.
     */
    private boolean showUserOrg;
    public final List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

    public SearchAdapterHelper(ConversationListFragment parent, WhistleApplication application) {
        this.parent = parent;
        this.application = application;
    }

    /**
     * An adapter over dataList, which starts with the rows of the given result.
     */
    public BaseAdapter createAdapter(OrgTreeBean result, boolean showUserOrg) {
        this.showUserOrg = showUserOrg;
        dataList.clear();
        // The first rows are built with an empty keyword.
        dataList.addAll(buildItems(result, ""));
        Map<Integer, String[]> keys = new HashMap<Integer, String[]>();
        keys.put(ITEM_LAYOUTS[0], ITEM_KEYS);
        Map<Integer, int[]> ids = new HashMap<Integer, int[]>();
        ids.put(ITEM_LAYOUTS[0], ITEM_VIEW_IDS);
        return new ContactListAdapter(parent.getActivity(), dataList, ITEM_LAYOUTS, keys, ids,
                ImageLoaderUtils.defaultOptions);
    }

    public List<Map<String, Object>> buildItems(OrgTreeBean result, String keyword) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        if (result.getUser() != null) {
            for (final OrgUserBean user : result.getUser()) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put(ITEM_KEYS[0], AppAvailabilityUtils.highlightKeyword(application, user.getName(), keyword));
                item.put(ITEM_KEYS[1], user.getHead());
                // show_arrow is false for every row.
                item.put(ITEM_KEYS[2], false);
                // Only user rows get a click action; org rows have nothing under onItemClick.
                item.put(ITEM_KEYS[3], new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WhistleUtils.openChatWithUser(v.getContext(), user.getJid(), user.getName(), user.getSex());
                    }
                });
                // A user's subtitle is the last org on the path: [A, B, C] gives C.
                String org = lastName(user.getOrgPath());
                item.put(ITEM_KEYS[4], showUserOrg && !TextUtils.isEmpty(org));
                item.put(ITEM_KEYS[5], org);
                items.add(item);
            }
        }
        if (result.getOrg() != null) {
            for (OrgInfoBean org : result.getOrg()) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put(ITEM_KEYS[0], AppAvailabilityUtils.highlightKeyword(application, org.getName(), keyword));
                item.put(ITEM_KEYS[1], R.drawable.head_bg_org);
                item.put(ITEM_KEYS[2], false);
                List<OrgInfoBean> path = org.getOrgPath();
                // The second-last entry of the org's path is taken: [A, B, C] gives B, while a
                // path of one entry, an empty path or null gives "".
                String parentName = path != null && path.size() > 1 ? path.get(path.size() - 2).getName() : "";
                item.put(ITEM_KEYS[4], showUserOrg && !TextUtils.isEmpty(parentName));
                item.put(ITEM_KEYS[5], parentName);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Returns the last org's name, or "" for a null or empty path.
     */
    private static String lastName(List<OrgInfoBean> path) {
        return path == null || path.isEmpty() ? "" : path.get(path.size() - 1).getName();
    }
}
