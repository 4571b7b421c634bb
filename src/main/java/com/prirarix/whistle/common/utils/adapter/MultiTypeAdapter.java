/*
 * Cannot be instantiated; it only holds the untyped delegate interface, which MultiItemAdapter
 * adapts into its typed ItemDelegate.
 */
package com.prirarix.whistle.common.utils.adapter;

/**
 * The row types of the app lists; a MultiItemAdapter takes them with addItemViewDelegate.
 */
public final class MultiTypeAdapter {

    private MultiTypeAdapter() {
    }

    /**
     * Draws the items of one type; items are passed untyped.
     */
    public interface ItemDelegate {
        int getLayoutId();

        /**
         * Called for each item to choose its row type; the first delegate that returns true draws
         * the row.
         */
        boolean isForItem(Object item);

        void bindItem(ViewHolder holder, Object item, int position);
    }
}
