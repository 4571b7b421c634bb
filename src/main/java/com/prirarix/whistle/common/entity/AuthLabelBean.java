/*
 * Represents a label group as a selectable node in authority-based selection, with the same
 * bookkeeping as the discussion-group bean. selectedFrom lists the authorities that chose this
 * label, matched by authority id. Changes are mirrored into the label map of the application-wide
 * selection cache: the label enters the map on its first selection and leaves when none remain.
 * The tree list comes from the label branch of OrgTreeBean, and ids must be numeric for sorting.
 */
package com.prirarix.whistle.common.entity;

import com.google.gson.annotations.Expose;
import com.prirarix.whistle.common.app.WhistleApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Descrip 权益选择群组Bean
 */
public class AuthLabelBean extends BaseOrgBean implements Comparable<AuthLabelBean> {
    private int receiverType = RECEIVER_TYPE_LABEL;

    @Expose(serialize = false)
    private List<AuthorityBean> selectedFrom = new ArrayList<>(); //如果被选上，表示此部门被那些权限ID选上了

    @Expose(serialize = false)
    private List<AuthorityBean> tempSelectedFrom = new ArrayList<>(); //临时记录集合

    @Override
    public String getId() {
        return getOrganization_id();
    }

    @Override
    public int getReceiverType() {
        return receiverType;
    }

    @Override
    public boolean isSelectedFrom(AuthorityBean authorityBean) {
        for (AuthorityBean from : selectedFrom) {
            if (from.getAuthority_id().equals(authorityBean.getAuthority_id())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void removeSelectedFrom(AuthorityBean authorityBean) {
        // Stops after the first match. Going on with the for-each after remove would throw
        // ConcurrentModificationException.
        for (AuthorityBean from : selectedFrom) {
            if (from.getAuthority_id().equals(authorityBean.getAuthority_id())) {
                selectedFrom.remove(from);
                break;
            }
        }
    }

    @Override
    public void setSelectedFrom(AuthorityBean authorityBean, boolean selected) {
        // Acts only on a real state change, so selecting twice adds one entry. For example, with
        // the label selected by A and B, deselecting A leaves it in the map, and deselecting B
        // empties selectedFrom and removes the map entry.
        Map<String, AuthLabelBean> authLabelOptMap = WhistleApplication.getInstance().getAuthSelectCache().getAuthLabelOptMap(); //记录操作的改变
        if (selected != isSelectedFrom(authorityBean)) {
            if (selected) {
                selectedFrom.add(authorityBean);
                authLabelOptMap.put(getId(), this);
            } else {
                removeSelectedFrom(authorityBean);
                if (selectedFrom.size() == 0) {
                    authLabelOptMap.remove(getId());
                }
            }
        }
    }

    public List<AuthorityBean> getSelectedFrom() {
        return selectedFrom;
    }

    public List<AuthorityBean> getTempSelectedFrom() {
        return tempSelectedFrom;
    }

    /**
     * Snapshot of the current selection sources, replacing any earlier snapshot.
     */
    public void copySelectedFrom() {
        tempSelectedFrom.clear();
        tempSelectedFrom.addAll(selectedFrom);
    }

    /**
     * Drops every selection source; walks backwards because each step shrinks the list.
     */
    public void removeSelected() {
        for (int i = selectedFrom.size() - 1; i >= 0; i--) {
            // Removals run through setSelectedFrom, so clearing the last one also removes this
            // label from the cache map.
            setSelectedFrom(selectedFrom.get(i), false);
        }
    }

    @Override
    public List<? extends BaseOrgBean> getTreeList(OrgTreeBean orgTreeBean) {
        return orgTreeBean.getLabel();
    }

    @Override
    public int getSelectedChildCount(String nodeId) {
        return 0;
    }

    @Override
    public boolean isCanChecked() {
        return super.isCanChecked();
    }

    @Override
    public boolean isParentSelectedFrom(AuthorityBean authorityBean) {
        return false;
    }

    @Override
    public int compareTo(AuthLabelBean authLabelBean) {
        // Descending numeric order: ids "3" and "8" give 8 - 3 = 5 when the 3 bean compares to the
        // 8 bean, so 8 sorts first. A non-numeric id throws NumberFormatException.
        return Integer.parseInt(authLabelBean.getId()) - Integer.parseInt(getId());
    }
}
