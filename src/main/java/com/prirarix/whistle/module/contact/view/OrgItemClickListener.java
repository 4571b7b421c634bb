/*
 * Makes a tap anywhere on an org row act as a tap on its cb_item view, so that view's click
 * handler toggles the selection.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;

import com.prirarix.whistle.R;

final class OrgItemClickListener implements View.OnClickListener {
    final ContactSearchFragment2 fragment;

    OrgItemClickListener(ContactSearchFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        view.findViewById(R.id.cb_item).performClick();
    }
}
