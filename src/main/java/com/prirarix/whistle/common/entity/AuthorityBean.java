/*
 * Represents one authority inside the same selection model, identified by authority_id and named
 * by authority_name. It can't be checked as a receiver, getTreeList returns a new empty list on
 * each call, and its selection-source methods do nothing. Its only mutable selection state is the
 * UI flag behind isSelected.
 */
package com.prirarix.whistle.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Descrip 权限Bean实体
 */
public class AuthorityBean extends BaseOrgBean {
    // 权限id
    private String authority_id;
    // 权限名称
    private String authority_name;
    private boolean isSelected; //此权限是否被选中，UI使用

    public String getAuthority_name() {
        return authority_name;
    }

    public void setAuthority_id(String authority_id) {
        this.authority_id = authority_id;
    }

    /**
     * Adhoc and label beans compare authorities by this value, so two instances with the same id
     * count as one selection source.
     */
    public String getAuthority_id() {
        return authority_id;
    }

    @Override
    public String getId() {
        return this.authority_id;
    }

    @Override
    public String getName() {
        return this.authority_name;
    }

    @Override
    public int getReceiverType() {
        return RECEIVER_TYPE_AUTH;
    }

    @Override
    public List<? extends BaseOrgBean> getTreeList(OrgTreeBean orgTreeBean) {
        return new ArrayList<>();
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean isCanChecked() {
        return false;
    }

    @Override
    public void setSelectedFrom(AuthorityBean authorityBean, boolean selected) {

    }

    @Override
    public void removeSelectedFrom(AuthorityBean authorityBean) {

    }

    @Override
    public boolean isSelectedFrom(AuthorityBean authorityBean) {
        return false;
    }

    @Override
    public int getSelectedChildCount(String nodeId) {
        return 0;
    }

    @Override
    public boolean isParentSelectedFrom(AuthorityBean authorityBean) {
        return false;
    }

}
