/*
 * A long press marks the pressed item as lifted, fades and enlarges it, and sets dragging. From
 * then on the grid intercepts every event and moves the lifted view by the finger's offset from
 * the down point. On release it restores the view and reports the move. Releasing outside any item
 * or over the same item reports nothing, and a cancel only restores the view.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Grid whose items can be moved: a long press lifts an item, which then follows the finger;
 * dropping it over another item reports both positions to onItemMoveListener, which reorders the
 * data. dragging is true while an item is lifted, so a surrounding pager can hold still.
 */
public class DragGridView extends GridView {

    public interface OnItemMoveListener {
        void onItemMove(int from, int to);
    }

    public boolean dragging;
    public OnItemMoveListener onItemMoveListener;
    private View dragView;
    /**
     * Set on long press and not reset afterwards; it is read only while a drag is on.
     */
    private int dragPosition = INVALID_POSITION;
    private float downX;
    private float downY;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragging = true;
                dragPosition = position;
                dragView = view;
                view.setAlpha(0.7f);
                view.setScaleX(1.1f);
                view.setScaleY(1.1f);
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The down point is also saved in onInterceptTouchEvent, because onTouchEvent sees a
            // down only when no child takes it.
            downX = ev.getX();
            downY = ev.getY();
        }
        // While an item is lifted, every later event is taken from the children and sent to
        // onTouchEvent.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        if (!dragging || dragView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Offset from the down point; the finger has not lifted since the long press, so
                // the item moves with it. A down at (40, 40) and a move to (90, 55) shift it by
                // (50, 15).
                dragView.setTranslationX(ev.getX() - downX);
                dragView.setTranslationY(ev.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
                // The target is read before endDrag puts the view back, and the listener runs
                // after that, so it sees the item already restored.
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                endDrag();
                if (target != INVALID_POSITION && target != dragPosition && onItemMoveListener != null) {
                    onItemMoveListener.onItemMove(dragPosition, target);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        // Every event of a drag is consumed, so the grid's own scrolling and clicks stay off until
        // the drag ends.
        return true;
    }

    private void endDrag() {
        dragView.setTranslationX(0);
        dragView.setTranslationY(0);
        dragView.setAlpha(1f);
        dragView.setScaleX(1f);
        dragView.setScaleY(1f);
        dragView = null;
        dragging = false;
    }
}
