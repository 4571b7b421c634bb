/*
 * Reads the GroupInfo stored in the checkbox's tag, adds it to view.selectedGroups or removes it
 * by group id, and then calls notifyListener.
 */
package com.prirarix.whistle.widget;

import android.widget.CompoundButton;

import com.prirarix.whistle.common.entity.CustomOrgListBean;

/**
 * A recent custom group ticked or unticked joins or leaves the selected groups.
 */
final class GroupCheckListener implements CompoundButton.OnCheckedChangeListener {
    final RecentContactsView view;

    GroupCheckListener(RecentContactsView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The row binder must have put a GroupInfo in the tag; any other tag fails the cast.
        CustomOrgListBean.GroupInfo bean = (CustomOrgListBean.GroupInfo) buttonView.getTag();
        if (isChecked) {
            // The map is keyed by group id, so ticking the same group twice keeps a single entry.
            view.selectedGroups.put(bean.getGroup_id(), bean);
        } else {
            view.selectedGroups.remove(bean.getGroup_id());
        }
        view.notifyListener();
    }
}
