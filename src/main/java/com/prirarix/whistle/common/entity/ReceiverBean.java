/*
 * Gson-filled, Serializable set of a notice's receivers; unlike OrgTreeBean, the getters never
 * create empty lists, so callers must check each one for null.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The receivers of a sent notice: orgs, users and custom groups; a list is null when none was
 * chosen.
 */
public class ReceiverBean implements Serializable {
    private List<OrgInfoBean> org;
    private List<OrgUserBean> user;
    private List<CustomOrgListBean.GroupInfo> custom;

    public List<OrgInfoBean> getOrg() {
        return org;
    }

    public List<OrgUserBean> getUser() {
        return user;
    }

    public List<CustomOrgListBean.GroupInfo> getCustom() {
        return custom;
    }
}
