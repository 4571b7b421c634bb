/*
 * Org node that tracks which authorities have selected it. Every change is mirrored into the
 * application's shared authority-selection cache under the node's tree path, and a temporary copy
 * of the selection sources can be taken. The selection lists are transient and excluded from Gson
 * serialization, so they are rebuilt on demand. clone gives each copy its own empty selection
 * lists.
 */
package com.prirarix.whistle.common.entity;

import com.google.gson.annotations.Expose;
import com.prirarix.whistle.app.manager.AppDataManager;
import com.prirarix.whistle.common.app.WhistleApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An organization (department, class, ...) node of the org tree.
 */
public class OrgInfoBean extends BaseOrgBean implements Cloneable, Serializable {

    /**
     * Parent of the org rows that a contact search lists.
     */
    private static final OrgInfoBean SEARCH_ORG = new OrgInfoBean();

    static {
        // Marked as not checkable, so search results cannot select this shared parent.
        SEARCH_ORG.setOrganization_id("search");
        SEARCH_ORG.setCanChecked(false);
    }

    private String authority_id;
    private List<AuthorityBean> auth;
    private List<OrgInfoBean> org_path;

    /**
     * Transient fields are not restored by Java deserialization and come back null, which is why
     * getSelectedFrom recreates the list.
     */
    @Expose(serialize = false)
    private transient List<AuthorityBean> selectedFrom = new ArrayList<>(); //被哪些权限选上

    @Expose(serialize = false)
    private transient List<AuthorityBean> tempSelectedFrom = new ArrayList<>(); //临时记录集合

    /**
     * The same shared instance is returned every time.
     */
    public static OrgInfoBean getSearchOrg() {
        return SEARCH_ORG;
    }

    public String getAuthority_id() {
        return authority_id;
    }

    public List<AuthorityBean> getAuth() {
        // Created on demand, so callers never get null.
        if (auth == null) {
            auth = new ArrayList<>();
        }
        return auth;
    }

    public List<OrgInfoBean> getOrgPath() {
        return org_path;
    }

    @Override
    public int getReceiverType() {
        return RECEIVER_TYPE_ORG;
    }

    /**
     * Search rows copy one org once per receiver label, so the label is part of the key.
     */
    @Override
    public String getSelectKey() {
        // For example, id "12" with label "teacher" gives "12_teacher"; a null or empty label
        // gives just "12".
        return recv_user_lable == null || recv_user_lable.isEmpty() ? getId() : getId() + "_" + recv_user_lable;
    }

    @Override
    public List<? extends BaseOrgBean> getTreeList(OrgTreeBean orgTreeBean) {
        return orgTreeBean.getOrg();
    }

    @Override
    public boolean isSelectedFrom(AuthorityBean authorityBean) {
        // Matches by authority id rather than by object, so a different AuthorityBean with the
        // same id still counts.
        for (AuthorityBean from : getSelectedFrom()) {
            if (from.getAuthority_id().equals(authorityBean.getAuthority_id())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether an ancestor of this org was selected through the authority.
     */
    @Override
    public boolean isParentSelectedFrom(AuthorityBean authorityBean) {
        // Walks up selectParent until it finds a match or reaches a node with no parent.
        return selectParent != null
                && (selectParent.isSelectedFrom(authorityBean) || selectParent.isParentSelectedFrom(authorityBean));
    }

    @Override
    public int getSelectedChildCount(String path) {
        // path is not used; the count comes from getSelectChildTotalCount.
        return getSelectChildTotalCount();
    }

    @Override
    public void removeSelectedFrom(AuthorityBean authorityBean) {
        // Removes only the first source with a matching id; the break ends the loop before the
        // next step of the iterator, which would otherwise throw ConcurrentModificationException.
        for (AuthorityBean from : getSelectedFrom()) {
            if (from.getAuthority_id().equals(authorityBean.getAuthority_id())) {
                selectedFrom.remove(from);
                break;
            }
        }
    }

    /**
     * Changed orgs are recorded in the shared cache's org map under their tree path; the entry is
     * dropped once no authority selects the org.
     */
    @Override
    public void setSelectedFrom(AuthorityBean authorityBean, boolean selected) {
        // The cache is shared by the whole application, so this change is visible to every screen
        // that reads it.
        Map<String, OrgInfoBean> authOrgOptMap = WhistleApplication.getInstance().getAuthSelectCache().getAuthOrgOptMap();
        String key = AppDataManager.getOrgTreePath(this, authorityBean);
        // Nothing happens when the state already matches, so the same authority is never added
        // twice.
        if (selected != isSelectedFrom(authorityBean)) {
            if (selected) {
                selectedFrom.add(authorityBean);
                // The map keeps this node itself, so later changes to it are seen through the map.
                authOrgOptMap.put(key, this);
            } else {
                removeSelectedFrom(authorityBean);
                // The entry is dropped only once no source is left.
                if (selectedFrom.size() == 0) {
                    authOrgOptMap.remove(key);
                }
            }
        }
    }

    public List<AuthorityBean> getSelectedFrom() {
        if (selectedFrom == null) {
            selectedFrom = new ArrayList<>();
        }
        return selectedFrom;
    }

    public List<AuthorityBean> getTempSelectedFrom() {
        if (tempSelectedFrom == null) {
            tempSelectedFrom = new ArrayList<>();
        }
        return tempSelectedFrom;
    }

    /**
     * Snapshot of the current selection sources, replacing any earlier snapshot.
     */
    public void copySelectedFrom() {
        // Called first so tempSelectedFrom is not null when it is used directly on the next line.
        getTempSelectedFrom().clear();
        tempSelectedFrom.addAll(getSelectedFrom());
    }

    /**
     * Drops every selection source; walks backwards because each step shrinks the list.
     */
    public void removeSelected() {
        // With three sources, i goes 2, 1, 0; each call removes index i, so the smaller indices
        // stay valid.
        for (int i = getSelectedFrom().size() - 1; i >= 0; i--) {
            setSelectedFrom(selectedFrom.get(i), false);
        }
    }

    @Override
    public Object clone() {
        try {
            // The copy starts with no selection sources and does not share these lists with the
            // original.
            OrgInfoBean copy = (OrgInfoBean) super.clone();
            copy.selectedFrom = new ArrayList<>();
            copy.tempSelectedFrom = new ArrayList<>();
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this is not expected; the exception is rethrown
            // as an unchecked error.
            throw new AssertionError(e);
        }
    }
}
