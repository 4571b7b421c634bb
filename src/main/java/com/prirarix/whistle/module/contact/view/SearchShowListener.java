/*
 * Forwards the search bar's show event to its fragment, which shows the result list at full height
 * and logs an analytics event.
 */
package com.prirarix.whistle.module.contact.view;

import com.prirarix.whistle.common.widget.SearchEditText;

final class SearchShowListener implements SearchEditText.OnSearchShowListener {
    final ContactSearchFragment fragment;

    SearchShowListener(ContactSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearchShow() {
        fragment.setSearchActive(true);
    }
}
