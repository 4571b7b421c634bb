/*
 * Draws a vertical wheel of strings and turns it by touch. A drag moves offset, and each time
 * offset passes half the item spacing the selected index steps to the neighbour and offset jumps
 * back by one spacing. On release, an animator slides offset to 0 and then reports the selected
 * item. Text size and alpha fall with the distance from the middle, and sizes are derived from the
 * view height in onSizeChanged.
 */
package com.prirarix.baselib.widget.timeselector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prirarix.baselib.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: the selected item sits in the middle, larger and darker, its neighbours
 * shrink and fade towards the edges. Dragging turns the wheel; on release it settles on the
 * nearest item and reports it to selectListener. setSelected moves it without a report. In a
 * cyclic wheel the last item is followed by the first.
 */
public class PickerView extends View {
    public interface OnSelectListener {
        void onSelect(String text);
    }

    /**
     * Distance between two items, as a multiple of the smallest text size.
     */
    public float scaleRatio = 2.8f;
    public OnSelectListener selectListener;
    public List<String> items = new ArrayList<>();
    /**
     * Package-private. Set by CalendarTimePickerView for the hour and minute wheels.
     */
    boolean cyclic;

    /**
     * Index into items of the item in the middle.
     */
    private int selected;
    /**
     * How far the items are drawn below their resting place, in px.
     */
    private float offset;
    private float lastY;
    /**
     * Both sizes stay 0 until the first size change, and onDraw skips drawing until then.
     */
    private float maxTextSize;
    private float minTextSize;
    private ValueAnimator settleAnimator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int textColor = Color.parseColor("#333333");

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    public void setData(List<String> data) {
        // The given list is kept as it is, not copied. The wheel starts again on the first item.
        items = data == null ? new ArrayList<String>() : data;
        selected = 0;
        offset = 0;
        invalidate();
    }

    public void setSelected(int index) {
        if (items.isEmpty() || index < 0) {
            return;
        }
        // Too large an index is clamped to the last item. For example, 30 on 24 items gives 23.
        selected = Math.min(index, items.size() - 1);
        offset = 0;
        invalidate();
    }

    public void setCurrentItem(int index) {
        setSelected(index);
    }

    public int getSelected() {
        return selected;
    }

    private float spacing() {
        return scaleRatio * minTextSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The largest text is a seventh of the height, capped at 20 dp. The smallest is that
        // divided by 1.6.
        maxTextSize = Math.min(h / 7f, DisplayUtil.dpToPx(getContext(), 20));
        minTextSize = maxTextSize / 1.6f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero minTextSize would make spacing 0 and the division below infinite.
        if (items.isEmpty() || minTextSize == 0) {
            return;
        }
        // How many items fit on each side of the middle. With a 540 px height and a 105 px
        // spacing, 540 / 2 / 105 = 2.57, giving 2 + 1 = 3 each way.
        int visible = (int) (getHeight() / 2f / spacing()) + 1;
        for (int i = -visible; i <= visible; i++) {
            int index = selected + i;
            if (cyclic) {
                // Wraps the index into range both ways. With 24 items, -1 becomes 23.
                index = ((index % items.size()) + items.size()) % items.size();
            } else if (index < 0 || index >= items.size()) {
                continue;
            }
            drawItem(canvas, items.get(index), i * spacing() + offset);
        }
    }

    private void drawItem(Canvas canvas, String text, float distance) {
        // 1 in the middle, falling to 0 a quarter of the height away.
        float quarter = getHeight() / 4f;
        // Falls quadratically with distance. Halfway to the quarter mark gives 1 - 0.25 = 0.75.
        float scale = Math.max(0f, 1 - (distance / quarter) * (distance / quarter));
        paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
        // Alpha runs from 90 at the edges to 255 in the middle.
        paint.setAlpha((int) (90 + 165 * scale));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Subtracting half of ascent plus descent centres the text vertically on the item's place
        // rather than on its baseline.
        float baseline = getHeight() / 2f + distance - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, getWidth() / 2f, baseline, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A running settle is stopped so that the drag continues from the current offset.
                // Its cancel flag then suppresses the pending report.
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                // Keeps parents from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getY() - lastY);
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture also settles, so the wheel never stays between items.
                settle();
                return true;
            default:
                return true;
        }
    }

    /**
     * Drags the items by dy px; whenever they pass half a spacing the neighbour becomes the
     * selected item. A wheel that is not cyclic stops at its first and last item.
     */
    private void moveBy(float dy) {
        offset += dy;
        float half = spacing() / 2;
        // A positive offset brings the previous item to the middle. With spacing 100, an offset of
        // 130 selects the previous item and leaves 30.
        while (offset > half) {
            if (!cyclic && selected == 0) {
                // At the first item the drag stops at half a spacing past rest.
                offset = Math.min(offset, half);
                break;
            }
            selected = cyclic ? (selected - 1 + items.size()) % items.size() : selected - 1;
            offset -= spacing();
        }
        while (offset < -half) {
            if (!cyclic && selected == items.size() - 1) {
                // The same stop at the last item, for an upward drag.
                offset = Math.max(offset, -half);
                break;
            }
            selected = cyclic ? (selected + 1) % items.size() : selected + 1;
            offset += spacing();
        }
    }

    private void settle() {
        // Slides whatever offset remains back to 0 over 150 ms. The selected index is already
        // final at this point.
        settleAnimator = ValueAnimator.ofFloat(offset, 0);
        settleAnimator.setDuration(150);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            // One flag per settle, since each settle adds a new listener to a new animator.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reported even when the item is the same as before the drag.
                if (!cancelled && selectListener != null && !items.isEmpty()) {
                    selectListener.onSelect(items.get(selected));
                }
            }
        });
        settleAnimator.start();
    }
}
