/*
 * Every row is inflated from the same layoutId, so the view type is ignored; each bind stores the
 * item on the holder and then passes it to convert.
 */
package com.prirarix.whistle.common.utils.recycler.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.prirarix.whistle.common.utils.adapter.ViewHolder;

import java.util.List;

/**
 * A RecyclerView adapter with one row layout; subclasses fill each row in convert.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected final Context context;
    protected final int layoutId;
    protected List<T> datas;

    public BaseListAdapter(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.create(context, parent, layoutId);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Stored on the holder first so code that only has the holder, such as click handlers, can
        // reach the item.
        holder.item = datas.get(position);
        convert(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Called on every bind, including when a recycled holder is bound again, so any row state set
     * only in some cases has to be reset here.
     */
    protected abstract void convert(ViewHolder holder, T item, int position);
}
