/*
 * Forwards a click on a group list row to the listener stored in that row.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * 点击组列表的一行：打开该行对应的组
 */
final class GroupListItemClickListener implements AdapterView.OnItemClickListener {
    final CustomOrgListActivity activity;

    GroupListItemClickListener(CustomOrgListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's listener sits under keys[1] in groupItems at the clicked position; a row
        // without one ignores the click.
        Object listener = activity.groupItems.get(position).get(activity.keys[1]);
        if (listener instanceof View.OnClickListener) {
            ((View.OnClickListener) listener).onClick(view);
        }
    }
}
