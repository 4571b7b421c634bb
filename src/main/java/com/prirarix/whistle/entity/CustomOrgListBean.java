/*
 * Wraps a list of custom groups, each usable as a receiver bean with an id, a decoded name, org
 * and user counts and a selection flag. GroupInfo feeds BaseBean's getId and getName from group_id
 * and the URL-decoded group_name and reports receiver type 0. Groups sort in descending numeric id
 * order.
 */
package com.prirarix.whistle.entity;

import java.net.URLDecoder;
import java.util.List;
import com.prirarix.whistle.common.entity.BaseBean;

/**
 * <p>
 * Description:自定义组织json实体类
 */
public class CustomOrgListBean {
    private List<GroupInfo> group_info; // 自定义分组信息

    public List<GroupInfo> getGroup_info() {
        return group_info;
    }

    public static class GroupInfo extends BaseBean implements
            Comparable<GroupInfo> {
        private String group_id; // 分组ID
        private String group_name; // 分组名称
        private int org_count; // 分组包含的组织个数
        private int user_count; // 分组包含的人数
        private boolean isSelected; // 是否被选中
        /**
         * Receiver type reported through BaseBean; with no setter it stays 0.
         */
        private int receiverType = 0;

        public int getReceiverType() {
            return receiverType;
        }

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public String getGroup_name() {
            // Decodes on every call while the field keeps the raw text, so "a%20b" or "a+b" come
            // back as "a b". Passing the result into setGroup_name and reading again decodes
            // twice: "%2520" becomes "%20", then " ".
            try {
                return URLDecoder.decode(group_name, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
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

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        @Override
        public int compareTo(GroupInfo another) {
            // Descending by numeric group_id: for ids 2 and 7, 2.compareTo(7) gives 7 - 2 = 5,
            // placing 2 after 7. Ids must parse as int, or NumberFormatException is thrown.
            return Integer.parseInt(another.getGroup_id())
                    - Integer.parseInt(getGroup_id());
        }

        @Override
        public String getId() {
            return getGroup_id();
        }

        @Override
        public String getName() {
            return getGroup_name();
        }
    }
}
