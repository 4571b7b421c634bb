/*
 * Base of the selectable entities, giving each an id, a name, one of the RECEIVER_TYPE codes and
 * an optional parent link from which a selection path is built.
 */
package com.prirarix.whistle.common.entity;

import com.google.gson.annotations.Expose;

/**
 * @Descrip 所有数据实体的基本类
 */
public abstract class BaseBean {
    public static final int RECEIVER_TYPE_GROUP = 0; //群组
    public static final int RECEIVER_TYPE_ORG = 1; //部门
    public static final int RECEIVER_TYPE_USER = 2; //用户
    public static final int RECEIVER_TYPE_ADHOC = 3; //讨论组
    public static final int RECEIVER_TYPE_LABEL = 4; //标签组
    public static final int RECEIVER_TYPE_AUTH = 5; //权限

    @Expose(serialize = false)
    protected transient BaseOrgBean selectParent; //父节点

    public abstract String getId();

    public abstract String getName();

    public abstract int getReceiverType();

    public BaseOrgBean getSelectParent() {
        return selectParent;
    }

    public void setSelectParent(BaseOrgBean selectParent) {
        this.selectParent = selectParent;
    }

    /**
     * Recursively joins each ancestor's id with a leading dash and leaves out this node's own id.
     * With root 1, then child 7, then this node, the root gives "", the child gives "-1", and this
     * node gives "-1-7".
     */
    public String getSelectPath() {
        return selectParent == null ? "" : selectParent.getSelectPath() + "-" + selectParent.getId();
    }

    public String getSelectKey() {
        return getId();
    }
}
