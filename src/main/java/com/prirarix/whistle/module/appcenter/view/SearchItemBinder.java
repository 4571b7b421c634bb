/*
 * Binds the row values that are not plain text: collection state on the add button, visibility
 * flags, and the star rating.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.widget.ContactListAdapter;

final class SearchItemBinder implements ContactListAdapter.ViewBinder {
    final AppSearchFragment3 fragment;
    SearchItemBinder(AppSearchFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean setViewValue(View view, Object data, Object textRepresentation) {
        boolean isBind = false;
        if (view.getId() == R.id.app_add_icon && data instanceof Boolean) {
            view.setSelected((Boolean) data);
            ((TextView) view).setText(((Boolean) data) ? fragment.getString(R.string.core_app_added) : fragment.getString(R.string.core_app_add));
            isBind = true;
        } else if (view.getId() == R.id.add_subscription && data instanceof Boolean) {
            view.setSelected((Boolean) data);
            isBind = true;
        } else if (view.getId() == R.id.add_subscription && data instanceof Integer) {
            // An Integer of 2 hides the subscription view; any other number shows it.
            view.setVisibility(((int) data) == 2 ? View.GONE : View.VISIBLE);
            isBind = true;
        } else if (view.getId() == R.id.app_new_tip_bg && data instanceof Boolean) {
            view.setVisibility(((Boolean) data) ? View.VISIBLE : View.GONE);
            isBind = true;
        } else if (view.getId() == R.id.sub_app_new_tip_bg && data instanceof Boolean) {
            view.setVisibility(((Boolean) data) ? View.VISIBLE : View.GONE);
            isBind = true;
        } else if (view.getId() == R.id.service_rating && data instanceof Float) {
            ((RatingBar) view).setRating(((Float) data));
            isBind = true;
        }
        return isBind;
    }
}
