/*
 * Builds one list row from the adapter's view and a horizontal strip of TextView buttons made from
 * the SwipeMenu items, and slides both by one shared offset in pixels. SwipeMenuListView drives it
 * with startSwipe, swipe and endSwipe while the finger moves. The snap and the smooth open and
 * close calls hand the offset to a Scroller, which computeScroll replays frame by frame. Button
 * taps go back to the list view with the item index.
 */
package com.prirarix.whistle.widget.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A row of a swipe-menu list: the adapter's row view over its menu buttons, which a leftward
 * swipe of the row reveals.
 */
public class SwipeMenuLayout extends FrameLayout {
    final View contentView;
    final LinearLayout menuView;
    final SwipeMenu menu;
    int position;
    private final Scroller scroller;
    /**
     * How far the content is pushed left, kept in 0..menuWidth() by setOffset; any non-zero value
     * counts as open.
     */
    private int offset;
    /**
     * Finger x of the previous event, so each move adds only its own step.
     */
    private float lastX;

    SwipeMenuLayout(View contentView, final SwipeMenu menu, final SwipeMenuListView listView) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menu = menu;
        Context context = contentView.getContext();
        scroller = new Scroller(context);
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            final int index = i;
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            button.setTextColor(item.getTitleColor());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            if (item.getShadowLayerColor() != 0) {
                button.setShadowLayer(1, 0, 1, item.getShadowLayerColor());
            }
            Drawable background = item.getBackground();
            if (background != null) {
                button.setBackgroundDrawable(background);
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The menu is added first and the content second, so this FrameLayout draws the content
        // above the menu.
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // With offset 0 this places the menu just past the right edge, so it starts hidden.
        layoutOffset();
    }

    int menuWidth() {
        int width = 0;
        for (SwipeMenuItem item : menu.getMenuItems()) {
            width += item.getWidth();
        }
        return width;
    }

    public boolean isOpen() {
        return offset != 0;
    }

    private void setOffset(int value) {
        // Clamps to 0..menuWidth(); for example, with width 300 a value of 340 becomes 300 and -20
        // becomes 0.
        offset = Math.max(0, Math.min(menuWidth(), value));
        layoutOffset();
    }

    private void layoutOffset() {
        contentView.setTranslationX(-offset);
        // The right-aligned menu strip moves with the content: width 300 and offset 120 put the
        // content at -120 and the menu at +180, so the menu's left 120 px show.
        menuView.setTranslationX(menuWidth() - offset);
    }

    void startSwipe(MotionEvent event) {
        lastX = event.getX();
        // Stops any running snap so the finger takes over from the current offset.
        scroller.forceFinished(true);
    }

    void swipe(MotionEvent event) {
        // A move to the left raises the offset: lastX 200 and x 150 add 50.
        setOffset(offset + (int) (lastX - event.getX()));
        lastX = event.getX();
    }

    /**
     * Snaps open when more than half of the menu shows, closed otherwise.
     */
    void endSwipe() {
        // Width 300 gives a threshold of 150 by integer division, so an offset of 151 opens and
        // 150 closes.
        if (offset > menuWidth() / 2) {
            smoothOpenMenu();
        } else {
            smoothCloseMenu();
        }
    }

    public void smoothOpenMenu() {
        // Scrolls from the current offset to the full width over 250 ms; computeScroll applies
        // each step through setOffset, so every step is clamped.
        scroller.startScroll(offset, 0, menuWidth() - offset, 0, 250);
        postInvalidateOnAnimation();
    }

    public void smoothCloseMenu() {
        scroller.startScroll(offset, 0, -offset, 0, 250);
        postInvalidateOnAnimation();
    }

    public void closeMenu() {
        // Cancels a running animation first; otherwise computeScroll would move the row again.
        scroller.forceFinished(true);
        setOffset(0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setOffset(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measures the menu exactly as wide as the item widths and as tall as the content, so
        // buttons with MATCH_PARENT height fill the row.
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }
}
