/*
 * Collapses the result list through setResultVisible(false) when the search box reports it is
 * hidden.
 */
package com.prirarix.whistle.module.contact.view;

import com.prirarix.whistle.common.widget.SearchEditText;

final class SearchCancelListener implements SearchEditText.OnSearchHideListener{
    final ContactSearchFragment2 fragment;

    SearchCancelListener(ContactSearchFragment2 contactSearchFragment2) {
        this.fragment = contactSearchFragment2;
    }

    @Override
    public void onSearchHide() {
        fragment.setResultVisible(false);
    }
}
