/*
 * Turns touches into a pixel offset, and the offset into item changes. Drags call scrollBy
 * directly. On release, a fast finger starts a Scroller fling; otherwise settle starts a short
 * scroll to the nearest item. computeScroll feeds each Scroller step into scrollBy and settles
 * once a fling ends. scrollBy keeps scrollOffset within one row by moving currentItem for each
 * whole row passed, and onDraw places the rows from both values.
 */
package com.prirarix.whistle.common.widget.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Vertical wheel showing five items, the current one in the middle between two dividers. Dragging
 * or flinging scrolls the items; when the wheel stops it settles on the nearest item.
 */
public class WheelVerticalView extends AbstractWheel {
    private static final int VISIBLE_ITEMS = 5;

    private Drawable selectionDivider;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private final int dividerHeight;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /** Pixels the items are moved up from the rest position of the current item. */
    private float scrollOffset;
    private float lastY;
    private int lastScrollerY;

    public WheelVerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Rows are 2.2 text sizes tall: 36 px text gives 79 px rows.
        itemHeight = (int) (textSize * 2.2f);
        // Device density rounded to whole pixels, at least 1: density 2 gives 2, density 0.75
        // gives 1.
        dividerHeight = Math.max(1, (int) (context.getResources().getDisplayMetrics().density + 0.5f));
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setSelectionDivider(Drawable divider) {
        selectionDivider = divider;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxTextWidth = 0;
        int count = getItemsCount();
        // Only the first 100 texts are measured, so a long adapter is not walked on every measure.
        for (int i = 0; i < count && i < 100; i++) {
            CharSequence text = viewAdapter.getItemText(i);
            if (text != null) {
                maxTextWidth = Math.max(maxTextWidth, (int) textPaint.measureText(text.toString()));
            }
        }
        // Wide enough for the widest text plus padding and half a row of margin; resolveSize lets
        // an exact or at-most spec from the parent override it.
        int width = resolveSize(maxTextWidth + getPaddingLeft() + getPaddingRight() + itemHeight / 2,
                widthMeasureSpec);
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDataChanged() {
        // The offset is cleared before super redraws, so new data is shown aligned on the current
        // item.
        scrollOffset = 0;
        super.onDataChanged();
    }

    @Override
    public void setCurrentItem(int index) {
        // A running fling or settle would keep moving the items off the new index, so it is
        // stopped first.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        scrollOffset = 0;
        super.setCurrentItem(index);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Moves the baseline by half of ascent plus descent, so glyphs are centred on each row's
        // y.
        float baseline = -(metrics.ascent + metrics.descent) / 2f;
        // Three rows on each side of the middle, one beyond the five shown, so rows sliding in
        // while scrolling are already drawn.
        int range = VISIBLE_ITEMS / 2 + 1;
        for (int i = -range; i <= range && count > 0; i++) {
            int index = currentItem + i;
            if (cyclic) {
                // Cyclic wrap: with currentItem 0 and 5 items, the rows above it show indices 2, 3
                // and 4.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = viewAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight - scrollOffset;
            // Distance from the middle as a share of 2.5 rows, capped at 1; alpha then falls from
            // 255 in the middle to 76 at 2.5 rows or more.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (range - 0.5f)));
            textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? Color.rgb(0x33, 0x33, 0x33)
                    : Color.rgb(0x99, 0x99, 0x99));
            textPaint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            canvas.drawText(text.toString(), centerX, y + baseline, textPaint);
        }
        if (selectionDivider != null) {
            int top = (int) (centerY - itemHeight / 2f);
            int bottom = (int) (centerY + itemHeight / 2f);
            int height = selectionDivider.getIntrinsicHeight() > 0 ? selectionDivider.getIntrinsicHeight()
                    : dividerHeight;
            // The dividers sit just outside the middle row, above its top edge and below its
            // bottom edge. Their height is the drawable's own, or dividerHeight when it has none.
            selectionDivider.setBounds(0, top - height, getWidth(), top);
            selectionDivider.draw(canvas);
            selectionDivider.setBounds(0, bottom, getWidth(), bottom + height);
            selectionDivider.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled or empty wheel pass the gesture on.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any fling so the items follow the finger at once.
                scroller.forceFinished(true);
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive dy, which brings later items to the middle.
                scrollBy(lastY - event.getY());
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, capped at the system's maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Both the fling and settle start at Scroller position 0, so computeScroll's
                // deltas must count from 0.
                lastScrollerY = 0;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // The velocity is negated to match scrollBy's sign; the fling may travel at
                    // most 100 rows either way.
                    scroller.fling(0, 0, 0, -velocity, 0, 0, -itemHeight * 100, itemHeight * 100);
                } else {
                    settle();
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy(y - lastScrollerY);
            lastScrollerY = y;
            if (scroller.isFinished()) {
                // settle runs after lastScrollerY is stored, because it resets it to 0 for any
                // scroll it starts.
                settle();
            }
            invalidate();
        }
    }

    /** Scrolls back or on to the nearest item. */
    private void settle() {
        lastScrollerY = 0;
        int distance = Math.round(scrollOffset);
        // Past half a row the target is the next item. With 80 px rows, an offset of 50 gives -30,
        // so the items scroll 30 px on and scrollBy moves to the next item. An offset of 20
        // scrolls 20 px back.
        if (Math.abs(distance) > itemHeight / 2) {
            distance = distance > 0 ? distance - itemHeight : distance + itemHeight;
        }
        if (distance != 0) {
            scroller.startScroll(0, 0, 0, -distance, 300);
            invalidate();
        }
    }

    /**
     * Moves the items by dy pixels; every whole item passed makes the next one current. Without
     * cyclic mode the first and last items cannot be pulled past the middle.
     */
    private void scrollBy(float dy) {
        int count = getItemsCount();
        if (count == 0) {
            scroller.forceFinished(true);
            scrollOffset = 0;
            invalidate();
            return;
        }
        scrollOffset += dy;
        // The cast truncates toward zero, so the offset left after the shift is always less than
        // one row in either direction.
        int shift = (int) (scrollOffset / itemHeight);
        int target = currentItem + shift;
        if (!cyclic) {
            if (target < 0) {
                // Example with 80 px rows: at item 1, an offset of -170 would pass item 0. shift
                // becomes -1 and the offset is limited to -80. It then ends at 0 on item 0, and
                // the fling stops.
                shift = -currentItem;
                target = 0;
                scrollOffset = Math.max(scrollOffset, shift * itemHeight);
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
            } else if (target >= count) {
                shift = count - 1 - currentItem;
                target = count - 1;
                scrollOffset = Math.min(scrollOffset, shift * itemHeight);
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
            }
        } else {
            target = ((target % count) + count) % count;
        }
        scrollOffset -= shift * itemHeight;
        if (target != currentItem) {
            currentItem = target;
            // Listeners hear one change per call, with the final index, even when several items
            // were passed.
            notifyChangingListeners(target);
        }
        invalidate();
    }
}
