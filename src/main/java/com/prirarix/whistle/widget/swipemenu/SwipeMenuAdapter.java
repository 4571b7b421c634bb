/*
 * Every ListAdapter method except getView is delegated, so counts, ids, view types and change
 * notifications all come from the wrapped adapter. getView reads the list's menuCreator on each
 * call. With no creator, rows pass straight through. With one, a recycled SwipeMenuLayout is
 * reused with its menu closed and its content rebound, while a new row gets a menu built for its
 * view type. The layout's position is updated on every call.
 */
package com.prirarix.whistle.widget.swipemenu;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps a list adapter so that each row view sits in a SwipeMenuLayout with the menu the list's
 * creator makes for it. Without a creator the rows are passed through.
 */
public class SwipeMenuAdapter implements WrapperListAdapter {
    private final ListAdapter adapter;
    private final SwipeMenuListView listView;

    public SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
        this.adapter = adapter;
        this.listView = listView;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuCreator creator = listView.menuCreator;
        if (creator == null) {
            // A recycled view may still be a layout from a time when a creator was set, so its
            // inner content view is handed over for the wrapped adapter to reuse.
            return adapter.getView(position, convertView instanceof SwipeMenuLayout
                    ? ((SwipeMenuLayout) convertView).contentView : convertView, parent);
        }
        SwipeMenuLayout layout;
        if (convertView instanceof SwipeMenuLayout) {
            layout = (SwipeMenuLayout) convertView;
            // Closed first, so a menu left open on a recycled row does not appear on the row now
            // bound to it.
            layout.closeMenu();
            // The return value is ignored, so the wrapped adapter must bind into the content view
            // it is given rather than return a different one.
            adapter.getView(position, layout.contentView, parent);
        } else {
            View content = adapter.getView(position, null, parent);
            SwipeMenu menu = new SwipeMenu(parent.getContext());
            // The menu is built once per new layout and kept when the layout is recycled.
            // Recycling is per view type, and the view type is delegated, so a reused menu always
            // matches the row's type.
            menu.setViewType(adapter.getItemViewType(position));
            creator.create(menu);
            layout = new SwipeMenuLayout(content, menu, listView);
        }
        // Updated on every bind, so the layout always carries the position of the row it currently
        // shows.
        layout.position = position;
        return layout;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }
}
