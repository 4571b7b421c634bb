/*
 * Pairs the support library's touch helper with the ItemTouchCallback that drives it. The callback
 * is also kept in a public field, so callers reach the same instance the helper uses.
 */
package com.prirarix.whistle.common.utils.recycler.helper;

import com.prirarix.whistle.common.utils.recycler.ItemTouchCallback;

/**
 * The support library's ItemTouchHelper with an ItemTouchCallback, reachable as callback.
 */
public class ItemTouchHelper extends android.support.v7.widget.helper.ItemTouchHelper {
    public final ItemTouchCallback callback;

    public ItemTouchHelper(ItemTouchCallback.OnItemMoveListener listener) {
        this(new ItemTouchCallback(listener));
    }

    /**
     * Lets subclasses supply their own callback; the one object goes both to the parent and to the
     * field, so the two never differ.
     */
    protected ItemTouchHelper(ItemTouchCallback callback) {
        super(callback);
        this.callback = callback;
    }
}
