/*
 * Tracks which authorities have selected a user of the org tree, matching authorities by
 * authority_id rather than by reference. setSelectedFrom keeps the list and the shared cache's
 * user map in step, so the map holds exactly the users that at least one authority selects.
 * isParentSelectedFrom climbs the selectParent chain. copySelectedFrom snapshots the list into
 * tempSelectedFrom, and removeSelected clears every selection through setSelectedFrom so the map
 * is updated too.
 */
package com.prirarix.whistle.common.entity;

import com.google.gson.annotations.Expose;
import com.prirarix.whistle.common.app.WhistleApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A user listed in the org tree, with the name of the org it was listed under; it can be
 * selected through authorities.
 */
public class OrgUserBean extends UserBean {

    private String org_name;

    /**
     * transient plus serialize = false keeps the selection state out of JSON in both directions.
     */
    @Expose(serialize = false)
    private transient List<AuthorityBean> selectedFrom = new ArrayList<>(); //被哪些权限选上

    @Expose(serialize = false)
    private transient List<AuthorityBean> tempSelectedFrom = new ArrayList<>(); //临时记录集合

    public String getOrg_name() {
        return org_name;
    }

    @Override
    public boolean isSelectedFrom(AuthorityBean authorityBean) {
        for (AuthorityBean from : getSelectedFrom()) {
            if (from.getAuthority_id().equals(authorityBean.getAuthority_id())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether an org above this user was selected through the authority.
     */
    @Override
    public boolean isParentSelectedFrom(AuthorityBean authorityBean) {
        // Recurses one parent per call until a parent is selected or selectParent is null; e.g.
        // for a user under a class under a grade selected for A, the class says no, the grade says
        // yes, so the result is true.
        return selectParent != null
                && (selectParent.isSelectedFrom(authorityBean) || selectParent.isParentSelectedFrom(authorityBean));
    }

    @Override
    public void removeSelectedFrom(AuthorityBean authorityBean) {
        for (AuthorityBean from : getSelectedFrom()) {
            // The break ends the loop right after the removal, so the for-each iterator never
            // steps over the changed list; only the first match is removed.
            if (from.getAuthority_id().equals(authorityBean.getAuthority_id())) {
                selectedFrom.remove(from);
                break;
            }
        }
    }

    /**
     * Changed users are recorded in the shared cache's user map under their user id; the entry is
     * dropped once no authority selects the user.
     */
    @Override
    public void setSelectedFrom(AuthorityBean authorityBean, boolean selected) {
        Map<String, OrgUserBean> authUserOptMap = WhistleApplication.getInstance().getAuthSelectCache().getAuthUserOptMap();
        // Acts only when the state changes, so repeated calls with the same value neither
        // duplicate entries nor rewrite the map. isSelectedFrom calls getSelectedFrom first, which
        // is why selectedFrom is non-null below.
        if (selected != isSelectedFrom(authorityBean)) {
            if (selected) {
                selectedFrom.add(authorityBean);
                authUserOptMap.put(getId(), this);
            } else {
                removeSelectedFrom(authorityBean);
                // Example: selected by A and B, deselecting A leaves size 1 and the map entry
                // stays; deselecting B empties the list and removes the entry.
                if (selectedFrom.size() == 0) {
                    authUserOptMap.remove(getId());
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

    public void copySelectedFrom() {
        // Clearing first means repeated calls replace the snapshot instead of appending to it; the
        // snapshot holds the same AuthorityBean objects.
        getTempSelectedFrom().clear();
        tempSelectedFrom.addAll(getSelectedFrom());
    }

    public void removeSelected() {
        // Runs backwards because each setSelectedFrom call removes an entry; with 3 entries it
        // visits index 2, 1, 0, each still valid when reached.
        for (int i = getSelectedFrom().size() - 1; i >= 0; i--) {
            setSelectedFrom(selectedFrom.get(i), false);
        }
    }
}
