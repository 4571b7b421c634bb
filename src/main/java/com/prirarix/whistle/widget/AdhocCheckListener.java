/*
 * Checkbox listener for the ad-hoc group rows of RecentContactsView; each row's AuthAdhocBean
 * comes from the button's tag, so the tag must be set before the box can change. It updates the
 * bean and the view's selectedAdhocs map, then has the view notify its listener.
 */
package com.prirarix.whistle.widget;

import android.widget.CompoundButton;

import com.prirarix.whistle.common.entity.AuthAdhocBean;

/**
 * A recent ad-hoc group ticked or unticked is selected or deselected for the search authority and
 * kept in, or dropped from, the selected groups.
 */
final class AdhocCheckListener implements CompoundButton.OnCheckedChangeListener {
    final RecentContactsView view;

    AdhocCheckListener(RecentContactsView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AuthAdhocBean bean = (AuthAdhocBean) buttonView.getTag();
        bean.setSelectedFrom(view.searchAuthority, isChecked);
        if (isChecked) {
            // Keyed by group id, so ticking the same group again replaces its entry instead of
            // adding a second one.
            view.selectedAdhocs.put(bean.getId(), bean);
        } else {
            view.selectedAdhocs.remove(bean.getId());
        }
        view.notifyListener();
    }
}
