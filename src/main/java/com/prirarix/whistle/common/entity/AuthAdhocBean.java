/*
 * Represents a discussion group as a selectable node in authority-based selection. selectedFrom
 * records which authorities selected the group, matched by authority id. Each change is mirrored
 * into the application-wide selection cache: the group enters the adhoc map on its first selection
 * and leaves it once its last selecting authority is gone. copySelectedFrom fills tempSelectedFrom
 * with a snapshot of the list. Discussion groups report no selected children and no selected
 * parent here.
 */
package com.prirarix.whistle.common.entity;

import com.google.gson.annotations.Expose;
import com.prirarix.whistle.common.app.WhistleApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Descrip 权益选择讨论组Bean
 */
public class AuthAdhocBean extends BaseOrgBean implements Comparable<AuthAdhocBean> {
    private int receiverType = RECEIVER_TYPE_ADHOC;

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
        // Removes only the first entry with a matching id. The break is required, because
        // continuing the for-each after remove would throw ConcurrentModificationException.
        for (AuthorityBean from : selectedFrom) {
            if (from.getAuthority_id().equals(authorityBean.getAuthority_id())) {
                selectedFrom.remove(from);
                break;
            }
        }
    }

    @Override
    public void setSelectedFrom(AuthorityBean authorityBean, boolean selected) {
        // Does nothing when the requested state already holds, so repeated calls neither duplicate
        // entries nor touch the map. For example, with the group selected by A and B, deselecting
        // A keeps it in the map, and deselecting B empties the list and removes it.
        Map<String, AuthAdhocBean> authAdhocOptMap = WhistleApplication.getInstance().getAuthSelectCache().getAuthAdhocOptMap(); //记录操作的改变
        if (selected != isSelectedFrom(authorityBean)) {
            if (selected) {
                selectedFrom.add(authorityBean);
                authAdhocOptMap.put(getId(), this);
            } else {
                removeSelectedFrom(authorityBean);
                if (selectedFrom.size() == 0) {
                    authAdhocOptMap.remove(getId());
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
            // Each step goes through setSelectedFrom, so the last removal also drops the group
            // from the cache map.
            setSelectedFrom(selectedFrom.get(i), false);
        }
    }

    @Override
    public List<? extends BaseOrgBean> getTreeList(OrgTreeBean orgTreeBean) {
        return orgTreeBean.getAdhoc();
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
    public int compareTo(AuthAdhocBean authAdhocBean) {
        // Sorts by numeric id, descending. With ids "9" and "5", the 5 bean compared to the 9 bean
        // gives 9 - 5 = 4, so 9 comes first. Both ids must parse as integers, or
        // NumberFormatException is thrown.
        return Integer.parseInt(authAdhocBean.getId()) - Integer.parseInt(getId());
    }
}
