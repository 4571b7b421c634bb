/*
 * Turns the group members response into grid rows on CustomOrgDetailActivity.
 */
package com.prirarix.whistle.module.contact.view;

import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义组成员的结果：先列出组织，再列出个人，末尾由 exitEditMode 加上“添加”“删除”两格
 */
final class MembersCallback extends ResponseCallback {
    final CustomOrgDetailActivity activity;

    MembersCallback(CustomOrgDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(HttpTask task) {
        DataObject dataObject = (DataObject) task.result;
        // On failure, dataList is left unchanged and the loading view goes to state 2.
        if (!dataObject.isOk()) {
            activity.setLoadingViewState(2);
            return;
        }
        OrgTreeBean tree = (OrgTreeBean) dataObject.getData();
        // Cleared even when the data is null, so an empty group shows only the cells that
        // exitEditMode adds.
        activity.dataList.clear();
        if (tree != null) {
            List<OrgInfoBean> orgs = tree.getOrg();
            if (orgs != null) {
                for (OrgInfoBean org : orgs) {
                    activity.dataList.add(createItem(org.getName(), org));
                }
            }
            List<OrgUserBean> users = tree.getUser();
            if (users != null) {
                for (OrgUserBean user : users) {
                    activity.dataList.add(createItem(user.getName(), user));
                }
            }
        }
        // Runs after dataList is filled, so the cells it adds land after all members.
        activity.exitEditMode(false);
        activity.dismissLoadingView();
    }

    /**
     * 成员格：点击由适配器的 itemListener 处理；"bean" 用于编辑模式下匹配所选成员
     */
    private Map<String, Object> createItem(String name, Object bean) {
        Map<String, Object> item = new HashMap<String, Object>();
        // keys[1] and "bean" hold the same object, and keys[3] starts as false on every new row.
        item.put(activity.keys[0], name);
        item.put(activity.keys[1], bean);
        item.put(activity.keys[3], false);
        item.put("bean", bean);
        return item;
    }
}
