/*
 * Reads the AuthLabelBean from the checkbox's tag and records the new state on it for
 * view.searchAuthority. It then updates view.selectedLabels by label id and calls notifyListener.
 */
package com.prirarix.whistle.widget;

import android.widget.CompoundButton;

import com.prirarix.whistle.common.entity.AuthLabelBean;

/**
 * A recent label ticked or unticked is selected or deselected for the search authority and kept in,
 * or dropped from, the selected labels.
 */
final class LabelCheckListener implements CompoundButton.OnCheckedChangeListener {
    final RecentContactsView view;

    LabelCheckListener(RecentContactsView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AuthLabelBean bean = (AuthLabelBean) buttonView.getTag();
        // The bean is marked before the map changes, so the bean and the map agree when
        // notifyListener runs.
        bean.setSelectedFrom(view.searchAuthority, isChecked);
        if (isChecked) {
            view.selectedLabels.put(bean.getId(), bean);
        } else {
            view.selectedLabels.remove(bean.getId());
        }
        view.notifyListener();
    }
}
