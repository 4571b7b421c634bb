/*
 * Reports the inner adapter's rows plus one footer row when a footer view is set. View types and
 * holders for the real rows come from the inner adapter, and binding the footer row is what
 * triggers onLoadMore. The footer and the listener are public fields that are read on every call.
 */
package com.prirarix.whistle.common.utils.recycler.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter and adds the footer view as a last row; when that row is shown, the listener is
 * asked to load more.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A footer type kept apart from the inner adapter's types, so the inner adapter must not use
     * this value.
     */
    static final int ITEM_TYPE_LOAD_MORE = 300000;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public View footerView;
    public OnLoadMoreListener onLoadMoreListener;
    private final RecyclerView.Adapter innerAdapter;

    public LoadMoreAdapter(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
    }

    private boolean isLoadMore(int position) {
        // For example, with 10 inner rows and a footer, positions 0 to 9 belong to the inner
        // adapter and position 10 is the footer.
        return footerView != null && position >= innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadMore(position) ? ITEM_TYPE_LOAD_MORE : innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LOAD_MORE) {
            // The footer gets a bare holder because nothing is bound to it.
            return new RecyclerView.ViewHolder(footerView) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isLoadMore(position)) {
            if (onLoadMoreListener != null) {
                // Called on every bind of the footer row, so it can fire again when the footer
                // scrolls back into view; the listener has to ignore calls while a load is
                // running.
                onLoadMoreListener.onLoadMore();
            }
            return;
        }
        // Positions above the footer map one to one onto the inner adapter.
        innerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // Without a footer the count equals the inner adapter's, so no further loading is ever
        // requested.
        return innerAdapter.getItemCount() + (footerView == null ? 0 : 1);
    }
}
