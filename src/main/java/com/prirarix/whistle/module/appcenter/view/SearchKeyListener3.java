/*
 * Key listener on AppSearchFragment3's search field that turns an Enter press into a new search.
 * It reads searchEdit and then, in this order, calls clearSearch, stores the keyword on the
 * fragment and calls search, before hiding the keyboard.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * Enter starts a search right away, skipping the duplicate check. Returning false leaves the key
 * event to other handlers.
 */
final class SearchKeyListener3 implements View.OnKeyListener {
    final AppSearchFragment3 fragment;
    SearchKeyListener3(AppSearchFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of Enter acts, so one press starts one search instead of two.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Spaces at both ends are dropped, so a field of only spaces counts as empty.
            String keywords = fragment.searchEdit.getText().toString().trim();
            // When the activity is gone, an empty keyword is not rejected and goes on to be
            // searched.
            if (TextUtils.isEmpty(keywords) && fragment.getActivity() != null) {
                CustomToast.makeText(fragment.getActivity(), R.string.search_string_cannot_be_empty, Toast.LENGTH_SHORT).show();
                return false;
            }
            fragment.clearSearch();
            fragment.keyword = keywords;
            fragment.search(keywords);
            // The keyboard is hidden through the fragment's activity field after the search has
            // started.
            WhistleUtils.hideSoftInput(fragment.activity);
        }
        return false;
    }
}
