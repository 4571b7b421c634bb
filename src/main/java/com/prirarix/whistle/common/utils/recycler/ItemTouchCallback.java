/*
 * An ItemTouchHelper callback that allows drags but no swipes. getMovementFlags picks the drag
 * directions from the layout manager, and each step of a drag over another row is passed to the
 * listener as a pair of adapter positions.
 */
package com.prirarix.whistle.common.utils.recycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets the rows of a list be dragged to another place; the listener moves the item. A row is
 * dragged after a long press when longPressDragEnabled is set, or when the caller starts the drag.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    public interface OnItemMoveListener {
        boolean onItemMove(int fromPosition, int toPosition);
    }

    public boolean longPressDragEnabled;
    private final OnItemMoveListener listener;

    public ItemTouchCallback(OnItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Rows in a grid can also be dragged sideways; in a linear list they move only up and
        // down.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        // Swipe flags of 0 mean no swipe gesture is recognised.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells the helper the move took place, so the listener has to move the
        // item and notify the adapter; dragging row 2 over row 5 passes (2, 5).
        return listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // rows are not swiped away (no swipe direction is allowed)
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // False by default, so a drag starts only when the caller calls startDrag on the helper.
        return longPressDragEnabled;
    }
}
