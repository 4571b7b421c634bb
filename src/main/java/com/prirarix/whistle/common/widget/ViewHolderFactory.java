/*
 * Caches a row's child views so findViewById runs only once per id.
 */
package com.prirarix.whistle.common.widget;

import android.util.SparseArray;
import android.view.View;

/**
 * Makes the holders that LayoutInflatingAdapter keeps in its row views.
 */
public class ViewHolderFactory {

    /**
     * Finds the views of one row by id, once each.
     */
    public class ViewHolder {
        public final View itemView;
        private final SparseArray<View> views = new SparseArray<View>();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Unchecked cast: asking for the wrong view type throws ClassCastException at the caller's
         * assignment, not here.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            // A null result is stored too, but it reads as a miss, so a missing id is searched
            // again on every call.
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }
    }
}
