/*
 * Routes clicks on the custom group grid according to the clicked row's map in dataList.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;
import android.widget.AdapterView;

import com.prirarix.whistle.common.entity.BaseBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.Map;

/**
 * 点击成员格：编辑模式下切换该成员的选中状态，否则显示个人名片；
 * “添加”“删除”格交给它们自己的点击监听
 */
final class GroupItemClickListener implements AdapterView.OnItemClickListener {
    final CustomOrgDetailActivity activity;

    GroupItemClickListener(CustomOrgDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes dataList directly, so the adapter must show dataList in the same order.
        Map<String, Object> item = activity.dataList.get(position);
        Object bean = item.get("bean");
        // Rows without a bean are the action cells; their own click listener is stored under
        // keys[2] and is called with the clicked view.
        if (bean == null) {
            Object listener = item.get(activity.keys[2]);
            if (listener instanceof View.OnClickListener) {
                ((View.OnClickListener) listener).onClick(view);
            }
        } else if (activity.editMode) {
            // In edit mode every row that has a bean toggles its selection, whatever the bean's
            // type.
            activity.toggleSelected(item, (BaseBean) bean);
        } else if (bean instanceof UserBean) {
            // Outside edit mode only UserBean rows open a card; other beans do nothing.
            WhistleUtils.showPersonalCard(activity, (UserBean) bean);
        }
    }
}
