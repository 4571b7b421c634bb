/*
 * Animates by redrawing itself: onDraw paints each ring as a filled circle centred on the bottom
 * edge, so only its upper half is inside the view, then advances the rings and, while waving, asks
 * for the next frame.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prirarix.baselib.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings that spread upward from the middle of the bottom edge while waving is true (e.g. while
 * the voice button is held). radiusList and alphaList hold the rings, oldest first; each frame
 * every ring grows and fades, a new ring starts once the newest has spread a quarter of the way,
 * and rings that reach the edge are dropped.
 */
public class SemiCircleWaveView extends View {
    private static final int RADIUS_STEP = 4;
    private static final int ALPHA_STEP = 3;

    /**
     * Setting waving to true does not start frames by itself; the view must be invalidated once,
     * and onDraw then keeps asking for frames. Set to false, the rings freeze and no further frame
     * is requested.
     */
    public boolean waving;
    /**
     * Index-aligned with alphaList; the two lists must always change together.
     */
    public List<Integer> radiusList = new ArrayList<>();
    public List<Integer> alphaList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SemiCircleWaveView(Context context) {
        this(context, null);
    }

    public SemiCircleWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SemiCircleWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        // The theme colour is read once here, so a later change of DisplayUtil.themeColor does not
        // reach an existing view.
        paint.setColor(DisplayUtil.themeColor);
        radiusList.add(0);
        alphaList.add(255);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight();
        // For a 300 x 100 view maxRadius is 100: a ring grows 4 px and loses 3 of alpha per frame,
        // so it reaches the edge after 25 frames at alpha 180 and is dropped, and a new ring
        // starts whenever the newest passes 25, every 7 frames.
        int maxRadius = Math.min(getWidth() / 2, getHeight());
        for (int i = 0; i < radiusList.size(); i++) {
            int alpha = alphaList.get(i);
            paint.setAlpha(alpha);
            canvas.drawCircle(cx, cy, radiusList.get(i), paint);
            if (waving && alpha > 0 && radiusList.get(i) < maxRadius) {
                radiusList.set(i, radiusList.get(i) + RADIUS_STEP);
                alphaList.set(i, Math.max(0, alpha - ALPHA_STEP));
            }
        }
        if (!waving) {
            return;
        }
        if (!radiusList.isEmpty() && radiusList.get(radiusList.size() - 1) > maxRadius / 4) {
            radiusList.add(0);
            alphaList.add(255);
        }
        // At least one ring is always kept, so the newest-ring check above always has a ring to
        // look at.
        while (radiusList.size() > 1 && (radiusList.get(0) >= maxRadius || alphaList.get(0) <= 0)) {
            radiusList.remove(0);
            alphaList.remove(0);
        }
        postInvalidateOnAnimation();
    }
}
