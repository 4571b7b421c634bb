/*
 * Builds the search result list adapter over SearchItem rows by registering one delegate per row
 * kind. Each delegate claims rows through its type code check, so the five delegates here cover
 * codes 2 (app), 3 (notice), 4 (history), 0 (divider) and 1 (title).
 */
package com.prirarix.whistle.module.search.adapter;

import android.content.Context;

import com.prirarix.whistle.common.utils.adapter.base.MultiItemAdapter;
import com.prirarix.whistle.module.search.model.SearchItem;
import com.prirarix.whistle.module.search.view.delegate.AppItemDelegate;
import com.prirarix.whistle.module.search.view.delegate.DividerItemDelegate;
import com.prirarix.whistle.module.search.view.delegate.HistoryItemDelegate;
import com.prirarix.whistle.module.search.view.delegate.NoticeItemDelegate;
import com.prirarix.whistle.module.search.view.delegate.TitleItemDelegate;

import java.util.List;

public final class SearchAdapter extends MultiItemAdapter<SearchItem> {
    /**
     * The given list goes to the base adapter as the row data, and the delegates are added after
     * that call.
     */
    public SearchAdapter(Context mContext, List<SearchItem> datas) {
        super(mContext, datas);
        addDelegate(new AppItemDelegate());
        addDelegate(new NoticeItemDelegate());
        addDelegate(new HistoryItemDelegate());
        addDelegate(new DividerItemDelegate());
        addDelegate(new TitleItemDelegate());
    }
}
