/*
 * Reads the OrgUserBean that the row stored in the checkbox's tag and updates its selection for
 * the view's searchAuthority. It then adds the bean to, or removes it from, the view's
 * selectedUsers map, and calls notifyListener after the map has changed.
 */
package com.prirarix.whistle.widget;

import android.widget.CompoundButton;

import com.prirarix.whistle.common.entity.OrgUserBean;

/**
 * A recent user ticked or unticked is selected or deselected for the search authority and kept in,
 * or dropped from, the selected users.
 */
final class UserCheckListener implements CompoundButton.OnCheckedChangeListener {
    final RecentContactsView view;

    UserCheckListener(RecentContactsView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        OrgUserBean bean = (OrgUserBean) buttonView.getTag();
        bean.setSelectedFrom(view.searchAuthority, isChecked);
        if (isChecked) {
            // Keyed by getUser_id, so two beans with the same id share one entry and the later one
            // replaces the earlier.
            view.selectedUsers.put(bean.getUser_id(), bean);
        } else {
            view.selectedUsers.remove(bean.getUser_id());
        }
        view.notifyListener();
    }
}
