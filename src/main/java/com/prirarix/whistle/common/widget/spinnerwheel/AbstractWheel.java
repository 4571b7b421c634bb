/*
 * Keeps a wheel's current item consistent with its adapter. The adapter reports changes through a
 * DataSetObserver that setViewAdapter registers. Each change clamps currentItem into the new range
 * and asks for layout and redraw. setCurrentItem and the subclasses' scrolling change currentItem,
 * then tell every listener in the order it was added.
 */
package com.prirarix.whistle.common.widget.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;

import com.prirarix.whistle.common.widget.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel state: the adapter, the current item, cyclic mode and the change listeners. Subclasses
 * draw the items and turn touches into item changes.
 */
public abstract class AbstractWheel extends View {
    protected AbstractWheelTextAdapter viewAdapter;
    protected int currentItem = 0;
    protected boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    /**
     * Changed and invalidated data are handled alike: both only re-clamp the current item and
     * redraw.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        // The old adapter is detached first so its later changes no longer reach this wheel;
        // currentItem is kept, then clamped to the new count.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        onDataChanged();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * When the items shrink below the current item, the wheel moves to the last item.
     */
    protected void onDataChanged() {
        int count = getItemsCount();
        // Example: currentItem 7 with 5 items becomes 4; with no items it becomes 0. Listeners are
        // not told of this move.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        // A new layout is needed because a subclass may size itself from the item texts.
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the items wraps round in cyclic mode and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Java's % keeps the sign, so a negative result needs count added: with 5 items, -1
            // gives 4 and 7 gives 2.
            index %= count;
            if (index < 0) {
                index += count;
            }
        }
        // Listeners hear only real changes; setting the current index again does nothing.
        if (index != currentItem) {
            currentItem = index;
            invalidate();
            notifyChangingListeners(index);
        }
    }

    public void enableCyclic() {
        cyclic = true;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, newValue);
        }
    }
}
