/*
 * Represents a receiver label tied to an organization and tracks which authorities currently
 * select it. Changes go through setSelectedFrom, which keeps two things in step: the selectedFrom
 * list and the session-wide selected-label map from the session manager, keyed by organization_id.
 * The label stays in that map while at least one authority selects it. Authorities are matched by
 * authority_id, not by object identity.
 */
package com.prirarix.whistle.entity;

import com.google.gson.annotations.Expose;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AuthorityListBean.Authority;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.prirarix.whistle.common.entity.BaseBean;

public class AuthLabelBean extends BaseBean implements Comparable<AuthLabelBean> {

    private String organization_id; // 管理的组织ID
    private String name;
    /**
     * Receiver type reported through BaseBean; with no setter, this class always reports 4.
     */
    private int receiverType = 4;
    /**
     * When Gson filters by Expose, this list is read in but never written out; the same holds for
     * tempSelectedFrom.
     */
    @Expose(serialize = false)
    private List<Authority> selectedFrom = new ArrayList<Authority>();
    @Expose(serialize = false)
    private List<Authority> tempSelectedFrom = new ArrayList<Authority>();

    public boolean isSelectedFrom(Authority authority) {
        // Because matching is by id, a different Authority instance with the same authority_id
        // counts as already selected.
        for (Authority au : selectedFrom) {
            if (au.getAuthority_id().equals(authority.getAuthority_id())) {
                return true;
            }
        }
        return false;

    }

    public void removeSelectedFrom(Authority authority) {
        for (Authority au : selectedFrom) {
            if (au.getAuthority_id().equals(authority.getAuthority_id())) {
                // Only the first entry with a matching id is removed. Returning right after remove
                // ends the loop before the changed list is iterated again, which would throw
                // ConcurrentModificationException.
                selectedFrom.remove(au);
                return;
            }
        }
    }

    public void setSelectedFrom(Authority authority, boolean isChecked) {
        Map<String, AuthLabelBean> configs = WhistleApplication.getInstance().getSessionManager().getSelectedAuthLabelMap();
        // Does nothing when the requested state equals the current one, so repeated calls add no
        // duplicates and leave the map alone.
        if (isChecked != isSelectedFrom(authority)) {
            if (isChecked) {
                selectedFrom.add(authority);
                configs.put(getId(), this);
            } else {
                removeSelectedFrom(authority);
                // 不再被任何权限选中时从已选集合中移除
                if (selectedFrom.size() == 0) {
                    configs.remove(getId());
                }
            }
        }
    }

    public void copySelectedFrom() {
        // Copies the current references into tempSelectedFrom; later changes to selectedFrom leave
        // this copy as it was, though both lists share the Authority objects.
        tempSelectedFrom.clear();
        tempSelectedFrom.addAll(selectedFrom);
    }

    public void removeSelected() {
        // Walks backwards because each setSelectedFrom call removes one entry. With three entries
        // it removes index 2, then 1, then 0, and the last removal drops this label from the
        // session map.
        for (int i = selectedFrom.size() - 1; i >= 0; i--) {
            setSelectedFrom(selectedFrom.get(i), false);
        }
    }

    public List<Authority> getSelectedFrom() {
        return selectedFrom;
    }

    public List<Authority> getTempSelectedFrom() {
        return tempSelectedFrom;
    }

    public String getOrganization_id() {
        return organization_id;
    }

    public int getReceiverType() {
        return receiverType;
    }

    /**
     * The organization id serves as the identity, both as the session map key and in compareTo.
     */
    public String getId() {
        return getOrganization_id();
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(AuthLabelBean another) {
        // Sorts by numeric id in descending order: for ids 3 and 5, 3.compareTo(5) gives 5 - 3 =
        // 2, so 3 comes after 5. Non-numeric ids make parseInt throw NumberFormatException.
        return Integer.parseInt(another.getId()) - Integer.parseInt(getId());
    }
}
