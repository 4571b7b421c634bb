/*
 * Wraps a list of custom groups, each a GroupInfo node that can sit in the BaseOrgBean selection
 * tree. A GroupInfo uses group_id as its id and its URL-decoded name as its name, and is looked up
 * in OrgTreeBean's group list. Its AuthorityBean-based selection hooks do nothing, groups sort by
 * numeric group_id with the largest first, and two groups are equal when their group_id matches.
 */
package com.prirarix.whistle.common.entity;

import java.net.URLDecoder;
import java.util.List;

public class CustomOrgListBean {

    private List<GroupInfo> group_info;

    public List<GroupInfo> getGroup_info() {
        return group_info;
    }

    public static class GroupInfo extends BaseOrgBean implements Comparable<GroupInfo> {

        @Override
        public int getReceiverType() {
            return receiverType;
        }

        private String group_id;
        private String group_name;
        private int org_count;
        private int user_count;
        private int adhoc_count;
        private int label_count;
        /**
         * Stays 0 with no setter, and 0 matches no case in onChildSelectChanged, so selecting a
         * group changes no ancestor counters.
         */
        private int receiverType = 0;

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        /**
         * Decodes percent escapes and '+' as UTF-8, so "a%20b+c" becomes "a b c"; if decoding
         * throws, as on a null name or a stray '%', the stored raw text is returned.
         */
        public String getGroup_name() {
            try {
                return URLDecoder.decode(group_name, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                return group_name;
            }
        }

        public String getRawGroup_name() {
            return group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public int getOrg_count() {
            return org_count;
        }

        public int getUser_count() {
            return user_count;
        }

        public int getAdhoc_count() {
            return adhoc_count;
        }

        public int getLabel_count() { return label_count; }

        @Override
        public List<? extends BaseOrgBean> getTreeList(OrgTreeBean orgTreeBean) {
            return orgTreeBean.getGroup();
        }

        /**
         * These hooks do nothing, and the ones below report false or 0 for groups.
         */
        @Override
        public void setSelectedFrom(AuthorityBean allAuth, boolean isSelect) {

        }

        @Override
        public void removeSelectedFrom(AuthorityBean allAuth) {

        }

        @Override
        public boolean isSelectedFrom(AuthorityBean selectAuth) {
            return false;
        }

        @Override
        public int getSelectedChildCount(String path) {
            return 0;
        }

        @Override
        public boolean isCanChecked() {
            return super.isCanChecked();
        }

        @Override
        public boolean isParentSelectedFrom(AuthorityBean allAuth) {
            return false;
        }

        /**
         * Descending numeric order: for ids "3" and "10" this gives 10 - 3 = 7, so "10" sorts
         * ahead; ids must parse as integers or parseInt throws.
         */
        @Override
        public int compareTo(GroupInfo o) {
            return Integer.parseInt(o.getGroup_id()) - Integer.parseInt(getGroup_id());
        }

        @Override
        public String getId() {
            return this.getGroup_id();
        }

        @Override
        public String getName() {
            return getGroup_name();
        }

        /**
         * Only group_id decides equality, and two groups with null ids are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || !(o instanceof GroupInfo)) return false;
            GroupInfo groupInfo = (GroupInfo) o;
            if (group_id == null) {
                if (groupInfo.getGroup_id() != null) {
                    return false;
                }
            } else if (!group_id.equals(groupInfo.getGroup_id())) {
                return false;
            }
            return true;
        }
    }
}
