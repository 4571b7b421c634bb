/*
 * Holder that pairs an item view with a SparseArray for caching its child views by int key.
 */
package com.prirarix.baselib.viewholder;

import android.util.SparseArray;
import android.view.View;

public final class ViewHolders {
    /**
     * Inner, non-static class, so it is created through an enclosing instance, e.g. outer.new
     * ViewHolder(view).
     */
    public final class ViewHolder {
        public View itemView;
        public SparseArray<View> views;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            views = new SparseArray<>();
        }
    }
}
