/*
 * Holds only a marker interface that adds nothing to ItemTouchCallback's listener, so its
 * implementers can be passed to ItemTouchCallback.
 */
package com.prirarix.whistle.common.utils.recycler;

/**
 * The move listener of the app management grid, an ItemTouchCallback listener.
 */
public final class DragCallback {

    private DragCallback() {
    }

    public interface OnItemMoveListener extends ItemTouchCallback.OnItemMoveListener {
    }
}
