/*
 * Holds only ViewHolder, which looks each child id up with findViewById on first use and serves it
 * from a SparseArray afterwards.
 */
package com.prirarix.whistle.widget;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Row helpers for the older list adapters.
 */
public final class ListHelper {

    private ListHelper() {
    }

    /**
     * Finds views of one row by id, once each.
     */
    public static final class ViewHolder {
        public final View itemView;
        private final SparseArray<View> views = new SparseArray<View>();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                // A null result is stored as well, but SparseArray returns null for it just as for
                // a missing key, so an absent id is searched again on every call.
                views.put(id, view);
            }
            return view;
        }

        public TextView getTextView(int id) {
            // Throws ClassCastException when the id is not a TextView.
            return (TextView) getView(id);
        }
    }
}
