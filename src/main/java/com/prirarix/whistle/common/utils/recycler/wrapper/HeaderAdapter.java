/*
 * Presents one flat list of headers, then the wrapped adapter's rows, then footers. Each position
 * is mapped to one of the three ranges by subtracting the counts before it. Header and footer
 * views live in sparse arrays keyed by their view type. onCreateViewHolder recognises those types
 * and wraps the stored view as it is. Every other type, and every binding of a middle position, is
 * passed on to the wrapped adapter with the position shifted back by the header count.
 */
package com.prirarix.whistle.common.utils.recycler.wrapper;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter and shows header views before its rows and footer views after them. Header
 * and footer views are kept under their view types (from 100000 and 200000). T is the item type
 * of the wrapped adapter.
 */
public class HeaderAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int BASE_ITEM_TYPE_HEADER = 100000;
    static final int BASE_ITEM_TYPE_FOOTER = 200000;

    public final SparseArrayCompat<View> headerViews = new SparseArrayCompat<View>();
    public final SparseArrayCompat<View> footerViews = new SparseArrayCompat<View>();
    private final RecyclerView.Adapter innerAdapter;

    public HeaderAdapter(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
    }

    public void addHeaderView(View view) {
        // The key is the header's index plus the base, so the third header added gets 100002. Keys
        // therefore rise in the order views are added, which lets keyAt(position) return them in
        // display order.
        headerViews.put(headerViews.size() + BASE_ITEM_TYPE_HEADER, view);
    }

    public void addFootView(View view) {
        footerViews.put(footerViews.size() + BASE_ITEM_TYPE_FOOTER, view);
    }

    private int innerCount() {
        return innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 headers, 5 inner rows and 1 footer: position 1 gives key 100001, position 7 gives
        // footer key 200000 (7 - 2 - 5 = 0), and position 3 asks the inner adapter for its row 1.
        if (position < headerViews.size()) {
            return headerViews.keyAt(position);
        }
        if (position >= headerViews.size() + innerCount()) {
            return footerViews.keyAt(position - headerViews.size() - innerCount());
        }
        return innerAdapter.getItemViewType(position - headerViews.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type found in either array is served from the stored view. So the wrapped
        // adapter's own types must stay clear of the keys in use, or its rows would be replaced by
        // a header or footer.
        View fixed = headerViews.get(viewType) != null ? headerViews.get(viewType) : footerViews.get(viewType);
        if (fixed != null) {
            // ViewHolder is abstract, hence the empty anonymous subclass; the holder wraps the
            // very View instance that was added, not a copy.
            return new RecyclerView.ViewHolder(fixed) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Headers and footers are fixed views with nothing to bind, so only middle positions reach
        // the inner adapter.
        if (position < headerViews.size() || position >= headerViews.size() + innerCount()) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - headerViews.size());
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + innerCount() + footerViews.size();
    }
}
