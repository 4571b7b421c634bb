/*
 * Starts a search when Enter is pressed in the search input and then hides the keyboard, or shows
 * a toast if the trimmed text is empty.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;

final class SearchKeyListener implements View.OnKeyListener {
    final AppSearchFragment fragment;

    SearchKeyListener(AppSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of Enter acts, so one press searches once.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            //搜索
            String searchKey = fragment.searchInput.getText().toString().trim();
            if (TextUtils.isEmpty(searchKey) && fragment.getActivity() != null) {
                CustomToast.makeText(fragment.getActivity(), R.string.search_string_cannot_be_empty, Toast.LENGTH_SHORT).show();
            } else {
                // clearResults resets lastKeyword, so it runs before lastKeyword is set to the new
                // text.
                fragment.clearResults();

                fragment.lastKeyword = searchKey;
                fragment.search(searchKey);
                WhistleUtils.hideSoftKeyboard(fragment.context);
            }
        }
        // Returning false leaves the key event unconsumed, so the input still handles it as usual.
        return false;
    }

}
