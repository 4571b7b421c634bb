/*
 * Gives drag support in the app grid a type of its own: the move listener is passed straight to
 * ItemTouchHelper, which wraps it in an ItemTouchCallback.
 */
package com.prirarix.whistle.common.utils.recycler.drag;

import com.prirarix.whistle.common.utils.recycler.ItemTouchCallback;
import com.prirarix.whistle.common.utils.recycler.helper.ItemTouchHelper;

/**
 * The drag helper of the app management grid: an ItemTouchHelper.
 */
public class DragHelper extends ItemTouchHelper {
    public DragHelper(ItemTouchCallback.OnItemMoveListener listener) {
        super(listener);
    }
}
