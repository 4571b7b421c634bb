/*
 * Holds a list of authorities with a flag and a list of default organizations, all read through
 * getters. Each Authority carries its id, name, label names and a type; of these, only
 * authority_id has a setter.
 */
package com.prirarix.whistle.entity;

import java.util.List;
import com.prirarix.whistle.common.entity.OrgInfoBean;

public class AuthorityListBean {

    private int flag;
    private List<Authority> authority;
    private List<OrgInfoBean> defaultOrg;

    public List<Authority> getAuthority() {
        return authority;
    }

    public List<OrgInfoBean> getDefaultOrg() {
        return defaultOrg;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Non-static inner class, so code that builds one needs an enclosing AuthorityListBean, as in
     * outer.new Authority().
     */
    public class Authority {
        private String lable_name;
        private String authority_name;
        private String authority_id;
        private String recv_user_lable;
        private int type;

        public String getAuthority_name() {
            return authority_name;
        }

        public void setAuthority_id(String authority_id) {
            this.authority_id = authority_id;
        }

        public String getAuthority_id() {
            return authority_id;
        }

        public String getRecv_user_lable() {
            return recv_user_lable;
        }

        public String getLable_name() {
            return lable_name;
        }

        public int getType() {
            return type;
        }

    }

}
