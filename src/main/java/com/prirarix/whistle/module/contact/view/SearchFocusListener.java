/*
 * Expands the result list through setResultVisible(true) when the search box reports it is shown.
 */
package com.prirarix.whistle.module.contact.view;

import com.prirarix.whistle.common.widget.SearchEditText;

final class SearchFocusListener implements SearchEditText.OnSearchShowListener {
    final ContactSearchFragment2 fragment;

    SearchFocusListener(ContactSearchFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearchShow() {
        fragment.setResultVisible(true);
    }
}
