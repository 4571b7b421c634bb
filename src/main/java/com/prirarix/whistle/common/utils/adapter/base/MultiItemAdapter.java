/*
 * Delegates are kept in a list, and a row's view type is the index of the first delegate that
 * claims its item. The order in which delegates are added therefore sets their priority and must
 * not change once rows exist. onCreateViewHolder inflates the delegate's layout and attaches click
 * and long-click handlers that report the holder's current adapter position to the drag event
 * listener. onBindViewHolder finds the delegate again for the item and lets it fill the row.
 */
package com.prirarix.whistle.common.utils.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter;
import com.prirarix.whistle.common.utils.adapter.ViewHolder;
import com.prirarix.whistle.common.utils.adapter.delegate.ItemDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter whose rows are drawn by delegates: each item goes to the first delegate
 * that claims it. Taps and long presses on rows are reported to the drag event listener.
 */
public class MultiItemAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface DragEventListener {
        boolean onItemLongClick(RecyclerView.ViewHolder holder, int position);

        void onItemClick(int position);
    }

    protected final Context context;
    protected List<T> datas;
    /**
     * The indices in this list are the view types handed to RecyclerView.
     */
    private final List<ItemDelegate<T>> delegates = new ArrayList<ItemDelegate<T>>();
    private DragEventListener dragEventListener;

    public MultiItemAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Returns this so delegates can be added in a chain.
     */
    public MultiItemAdapter<T> addDelegate(ItemDelegate<T> delegate) {
        delegates.add(delegate);
        return this;
    }

    public MultiItemAdapter<T> addItemDelegate(ItemDelegate<T> delegate) {
        return addDelegate(delegate);
    }

    /**
     * Adapts an untyped delegate by passing items through as Object; getLayoutId, isForViewType
     * and convert map to getLayoutId, isForItem and bindItem.
     */
    public MultiItemAdapter<T> addItemViewDelegate(final MultiTypeAdapter.ItemDelegate delegate) {
        return addDelegate(new ItemDelegate<T>() {
            @Override
            public int getLayoutId() {
                return delegate.getLayoutId();
            }

            @Override
            public boolean isForViewType(T item) {
                return delegate.isForItem(item);
            }

            @Override
            public void convert(ViewHolder holder, T item, int position) {
                delegate.bindItem(holder, item, position);
            }
        });
    }

    public void setDragEventListener(DragEventListener listener) {
        this.dragEventListener = listener;
    }

    public List<T> getData() {
        return datas;
    }

    public List<T> getItems() {
        return datas;
    }

    public void setData(List<T> datas) {
        this.datas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with delegates [text, image] and an image item, the loop returns 1.
        T item = datas.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No delegate for the item at position " + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = ViewHolder.create(context, parent, delegates.get(viewType).getLayoutId());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time because the row may have moved since it was bound;
                // NO_POSITION means the row is being removed or is not laid out yet.
                int position = holder.getAdapterPosition();
                // Rows whose holder has enabled set to false do not report clicks.
                if (dragEventListener != null && position != RecyclerView.NO_POSITION && holder.enabled) {
                    dragEventListener.onItemClick(position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                // Returns false, leaving the long press unused, when no listener is set, the row
                // is disabled, or the listener turns it down.
                return dragEventListener != null && position != RecyclerView.NO_POSITION && holder.enabled
                        && dragEventListener.onItemLongClick(holder, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getItemViewType runs again here, so a row that no delegate claims throws at bind time
        // too.
        delegates.get(getItemViewType(position)).convert(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; setData does not notify RecyclerView, so callers have to
        // call a notify method themselves.
        return datas == null ? 0 : datas.size();
    }
}
