/*
 * Binds the app-center row widgets that show a flag or code rather than plain text: the add
 * button, the subscribe button and the new-app badge. Each match returns true to report the view
 * as bound, and any other view or value type returns false.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.widget.ContactListAdapter;

final class AppItemBinder implements ContactListAdapter.ViewBinder {
    final AppSearchFragment fragment;

    AppItemBinder(AppSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean setViewValue(View view, Object object, Object data) {
        boolean bind = false;

        if (view.getId() == R.id.app_add_icon && object instanceof Boolean) {
            view.setSelected((Boolean) object);
            ((TextView) view).setText(
                    ((Boolean) object) ? fragment.getString(R.string.core_app_added) : fragment.getString(R.string.core_app_add));
            bind = true;
        } else if (view.getId() == R.id.add_subscription && object instanceof Boolean) {
            view.setSelected((Boolean) object);
            bind = true;
        } else if (view.getId() == R.id.add_subscription && object instanceof Integer) {
            int value = (Integer) object;
            int v = value == 2 ? View.GONE : View.VISIBLE;
            view.setVisibility(v);
            bind = true;
        }else if(view.getId() == R.id.app_new_tip_bg && object instanceof  Boolean){
            int v = (Boolean)object ? View.VISIBLE : View.GONE;
            view.setVisibility(v);
            bind = true;
        }

        return bind;
    }

}
