/*
 * The typed contract MultiItemAdapter uses to choose a row layout for an item and to fill the
 * inflated row from that item.
 */
package com.prirarix.whistle.common.utils.adapter.delegate;

import com.prirarix.whistle.common.utils.adapter.ViewHolder;

/**
 * Draws the items of one type in a MultiItemAdapter.
 */
public interface ItemDelegate<T> {
    int getLayoutId();

    boolean isForViewType(T item);

    void convert(ViewHolder holder, T item, int position);
}
