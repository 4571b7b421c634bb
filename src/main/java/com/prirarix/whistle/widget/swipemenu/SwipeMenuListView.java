/*
 * Wraps the adapter in SwipeMenuAdapter and decides, for each touch gesture, whether a horizontal
 * drag swipes the row under the finger instead of scrolling the list. onInterceptTouchEvent and
 * onTouchEvent share the down point, the touched row and the swiping flag. Once a drag passes the
 * touch slop and is more horizontal than vertical, moves go to that row's swipe methods and the
 * parent is asked not to take them. On release the row snaps and becomes openRow, and the list
 * gets a cancel instead of the release.
 */
package com.prirarix.whistle.widget.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows reveal a menu when swiped to the left. The menu of each row comes from the
 * menu creator; a tap on a menu button goes to the menu item listener with the row position, and
 * only one row stays open at a time.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * Package-visible; while it is null the list handles touches as a plain ListView.
     */
    SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    private final int touchSlop;
    /**
     * Row under the last ACTION_DOWN, or null when that point hit no SwipeMenuLayout.
     */
    private SwipeMenuLayout touchRow;
    /**
     * Last row a swipe ended on, whether it snapped open or closed; only closeMenu clears it.
     */
    private SwipeMenuLayout openRow;
    private float downX;
    private float downY;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, this));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    void onMenuItemClick(SwipeMenuLayout row, int index) {
        if (menuItemClickListener != null) {
            menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        }
        // Every tap on a menu button closes that row, whether or not a listener is set.
        row.smoothCloseMenu();
    }

    /**
     * Closes the row whose menu is open, if any.
     */
    public void closeMenu() {
        if (openRow != null && openRow.isOpen()) {
            openRow.smoothCloseMenu();
        }
        openRow = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (menuCreator == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // pointToPosition gives INVALID_POSITION when no row is hit. The resulting index
                // is then out of range, getChildAt returns null, and touchRow becomes null.
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchRow = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
                // A touch anywhere but the remembered row closes that row and takes the whole
                // gesture, so the tap does not reach the row below. super still sees the down for
                // its own state.
                if (openRow != null && openRow != touchRow) {
                    closeMenu();
                    super.onInterceptTouchEvent(ev);
                    return true;
                }
                if (touchRow != null) {
                    touchRow.startSwipe(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example with touch slop 8: a move of dx 12, dy 5 starts a swipe, while dx 12, dy
                // 15 stays a scroll.
                if (touchRow != null && Math.abs(ev.getX() - downX) > touchSlop
                        && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    startSwiping();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void startSwiping() {
        // Guarded so onSwipeStart fires once per gesture, since both touch methods may call this.
        if (!swiping) {
            swiping = true;
            // Keeps enclosing scrolling parents from taking the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (swipeListener != null) {
                swipeListener.onSwipeStart(touchRow.position);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (menuCreator == null || touchRow == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Also checked here because when no child takes the down, later moves come
                // straight to onTouchEvent without passing onInterceptTouchEvent.
                if (!swiping && Math.abs(ev.getX() - downX) > touchSlop
                        && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    startSwiping();
                }
                if (swiping) {
                    touchRow.swipe(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    touchRow.endSwipe();
                    openRow = touchRow;
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(touchRow.position);
                    }
                    // A copy of the event set to ACTION_CANCEL lets ListView end its gesture
                    // without treating the release as a click or fling; the copy is recycled
                    // afterwards.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
