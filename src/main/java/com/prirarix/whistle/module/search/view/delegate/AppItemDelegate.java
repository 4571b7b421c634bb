/*
 * Binds app search rows, type code 2, to the app item layout, showing the app name with the
 * keyword highlighted and loading the icon from the row's icon URL.
 */
package com.prirarix.whistle.module.search.view.delegate;

import android.content.Context;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.adapter.ViewHolder;
import com.prirarix.whistle.common.utils.adapter.delegate.ItemDelegate;
import com.prirarix.whistle.module.search.model.SearchItem;

public final class AppItemDelegate implements ItemDelegate<SearchItem> {
    @Override
    public final int getLayoutId() {
        return R.layout.item_my_app;
    }

    @Override
    public final boolean isForViewType(SearchItem item) {
        return item.type == 2;
    }

    @Override
    public final void convert(ViewHolder viewHolder, SearchItem t, int postion) {
        SearchItem s = t;
        Context context = viewHolder.context;
        String str = s.text;
        String str2 = s.highlight;
        // The row text and its highlight string both go to highlightKeyword, and the styled result
        // becomes the name label.
        viewHolder.setText((int) R.id.name, AppAvailabilityUtils.highlightKeyword(context, str, str2));
        viewHolder.setImageUrl((int) R.id.head, s.icon);
    }
}
