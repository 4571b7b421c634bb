/*
 * Forwards the search bar's hide event to its fragment, which hides the result list and sets the
 * root view's height to wrap its content.
 */
package com.prirarix.whistle.module.contact.view;

import com.prirarix.whistle.common.widget.SearchEditText;

final class SearchHideListener implements SearchEditText.OnSearchHideListener {
    final ContactSearchFragment fragment;

    SearchHideListener(ContactSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearchHide() {
        fragment.setSearchActive(false);
    }
}
