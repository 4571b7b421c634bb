/*
 * Handles loading-view actions for the search fragment, and clicking the empty state does nothing.
 * Retry repeats the Enter-key path: a blank trimmed keyword only shows a toast. Otherwise the soft
 * keyboard is hidden, the results are reset and the keyword is searched again.
 */
package com.prirarix.whistle.module.contact.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;

final class LoadingRetryListener implements WhistleLoadingView.ActionListener {
    final ContactSearchFragment2 fragment;

    LoadingRetryListener(ContactSearchFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEmptyClick(View view) {
    }

    @Override
    public void onRetry() {
        String keyword = fragment.keywordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            CustomToast.makeText(fragment.activity, R.string.search_string_cannot_be_empty, Toast.LENGTH_SHORT).show();
        } else {
            InputMethodManager inputMgr = (InputMethodManager) fragment.keywordEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr.isActive()) {
                inputMgr.hideSoftInputFromWindow(fragment.keywordEditText.getApplicationWindowToken(), 0);
            }
            // Must come before searchOrgs, whose offset is 0 only when the list is empty.
            fragment.resetSearch();
            fragment.lastKeyword = keyword;
            fragment.searchOrgs(keyword);
        }
    }
}
