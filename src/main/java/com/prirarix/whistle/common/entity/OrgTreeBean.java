/*
 * Holds one reply of the org-tree or search calls as Gson fills it: five item lists, a total count
 * per kind, and three transient paging fields that Gson skips and callers set afterwards. The list
 * getters create an empty list on first access when the reply omitted the key. Callers can
 * therefore iterate or add without null checks, and later calls return the same list.
 */
package com.prirarix.whistle.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the org tree, or a page of search results: the orgs, users, discussion groups
 * (adhoc), labels and custom groups under a node. The lists are never null. offset, limit and
 * searchStr are not sent by the server; the search callbacks stamp them on.
 */
public class OrgTreeBean {

    private List<OrgInfoBean> org;
    private List<OrgUserBean> user;
    private List<AuthAdhocBean> adhoc;
    private List<AuthLabelBean> label;
    private List<CustomOrgListBean.GroupInfo> group;

    /**
     * Totals reported by the server, which can be larger than the lists on this page; a missing
     * key leaves 0.
     */
    private int orgCount;
    private int userCount;
    private int adhocCount;
    private int labelCount;
    private int userMemberCount;

    /**
     * transient keeps these out of Gson reading and writing, so they hold only what the setters
     * put there.
     */
    private transient int offset;
    private transient int limit;
    private transient String searchStr;

    public List<OrgInfoBean> getOrg() {
        // The created list is stored, so items a caller adds to it stay on this bean.
        if (org == null) {
            org = new ArrayList<>();
        }
        return org;
    }

    public List<OrgUserBean> getUser() {
        if (user == null) {
            user = new ArrayList<>();
        }
        return user;
    }

    public List<AuthAdhocBean> getAdhoc() {
        if (adhoc == null) {
            adhoc = new ArrayList<>();
        }
        return adhoc;
    }

    public List<AuthLabelBean> getLabel() {
        if (label == null) {
            label = new ArrayList<>();
        }
        return label;
    }

    public List<CustomOrgListBean.GroupInfo> getGroup() {
        if (group == null) {
            group = new ArrayList<>();
        }
        return group;
    }

    public int getOrgCount() {
        return orgCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getAdhocCount() {
        return adhocCount;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public int getUserMemberCount() {
        return userMemberCount;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getSearchStr() {
        return searchStr;
    }

    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }
}
