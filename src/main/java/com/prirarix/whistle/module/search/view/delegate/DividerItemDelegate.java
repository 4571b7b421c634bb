/*
 * Renders rows with type code 0 as a plain divider layout.
 */
package com.prirarix.whistle.module.search.view.delegate;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.adapter.ViewHolder;
import com.prirarix.whistle.common.utils.adapter.delegate.ItemDelegate;
import com.prirarix.whistle.module.search.model.SearchItem;

public final class DividerItemDelegate implements ItemDelegate<SearchItem> {
    @Override
    public final int getLayoutId() {
        return R.layout.item_search_divider;
    }

    @Override
    public final boolean isForViewType(SearchItem item) {
        return item.type == 0;
    }

    /**
     * There is nothing to bind, because the divider layout looks the same for every row and no
     * item field is read.
     */
    @Override
    public final void convert(ViewHolder viewHolder, SearchItem t, int postion) {
    }
}
