/*
 * Binds section title rows, type code 1, showing the item text as the heading.
 */
package com.prirarix.whistle.module.search.view.delegate;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.adapter.ViewHolder;
import com.prirarix.whistle.common.utils.adapter.delegate.ItemDelegate;
import com.prirarix.whistle.module.search.model.SearchItem;

public final class TitleItemDelegate implements ItemDelegate<SearchItem> {
    @Override
    public final int getLayoutId() {
        return R.layout.item_search_title;
    }

    @Override
    public final boolean isForViewType(SearchItem item) {
        return item.type == 1;
    }

    @Override
    public final void convert(ViewHolder viewHolder, SearchItem contactVo, int position) {
        SearchItem item = contactVo;
        viewHolder.setText((int) R.id.title, item.text);
        // showDivider decides for each title whether its divider is shown, so titles can appear
        // with or without a separator line.
        viewHolder.setVisible((int) R.id.divider, item.showDivider);
    }
}
