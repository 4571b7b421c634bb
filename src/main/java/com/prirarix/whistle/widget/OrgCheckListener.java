/*
 * Reads the OrgInfoBean that the row stored in the checkbox's tag, so each row must set that tag
 * before this listener fires. The bean's selection for the view's searchAuthority is updated
 * first, then the view's selectedOrgs map. notifyListener runs last, so whatever it calls sees the
 * new selection.
 */
package com.prirarix.whistle.widget;

import android.widget.CompoundButton;

import com.prirarix.whistle.app.manager.AppDataManager;
import com.prirarix.whistle.common.entity.OrgInfoBean;

/**
 * A recent organisation ticked or unticked is selected or deselected for the search authority and
 * kept in, or dropped from, the selected organisations.
 */
final class OrgCheckListener implements CompoundButton.OnCheckedChangeListener {
    final RecentContactsView view;

    OrgCheckListener(RecentContactsView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        OrgInfoBean bean = (OrgInfoBean) buttonView.getTag();
        bean.setSelectedFrom(view.searchAuthority, isChecked);
        if (isChecked) {
            // Keyed by AppDataManager.getOrgKey, so ticking an organisation that is already
            // selected replaces its one entry, and unticking removes it by the same key.
            view.selectedOrgs.put(AppDataManager.getOrgKey(bean), bean);
        } else {
            view.selectedOrgs.remove(AppDataManager.getOrgKey(bean));
        }
        view.notifyListener();
    }
}
