/*
 * Draws a filled centre circle with expanding, fading rings behind it, advancing one step on each
 * onDraw. The parallel lists radii and alphas hold one entry per ring. Each frame grows and fades
 * every ring, starts a new ring once the newest passes maxRadius, and drops the oldest once there
 * are eight. It reschedules itself every 33ms while animating is true.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.prirarix.baselib.R;
import com.prirarix.baselib.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class SpreadView extends View {
    private int baseRadius = 100;
    private int spreadStep = 5;
    private int maxRadius = 80;
    private int frameDelay = 33;
    private Paint centerPaint;
    private Paint spreadPaint;

    private float centerX, centerY;

    public boolean animating;

    /**
     * radii and alphas must stay the same length and index-aligned; both start with one ring, and
     * removal happens only at size eight, so neither is ever empty when onDraw reads the last
     * entry.
     */
    public List<Integer> radii = new ArrayList<>();
    public List<Integer> alphas = new ArrayList<>();

    public SpreadView(Context context) {
        this(context, null, 0);
    }
    public SpreadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SpreadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpreadView, defStyleAttr, 0);

        baseRadius = a.getInt(R.styleable.SpreadView_spread_radius, baseRadius);
        // Only baseRadius goes through DisplayUtil.dpToPx; maxRadius and spreadStep are added to
        // pixel radii unconverted.
        baseRadius = DisplayUtil.dpToPx(context, baseRadius);

        maxRadius = a.getInt(R.styleable.SpreadView_spread_max_radius, maxRadius);
        int centerCircleColor = a.getColor(R.styleable.SpreadView_spread_center_color, ContextCompat.getColor(context, R.color.colorAccent));
        int backColor = a.getColor(R.styleable.SpreadView_spread_spread_color, ContextCompat.getColor(context, R.color.colorAccent));
        spreadStep = a.getInt(R.styleable.SpreadView_spread_distance, spreadStep);
        a.recycle();

        centerPaint = new Paint();
        centerPaint.setColor(centerCircleColor);
        centerPaint.setAntiAlias(true);

        alphas.add(255);
        radii.add(0);
        spreadPaint = new Paint();
        spreadPaint.setAntiAlias(true);
        spreadPaint.setAlpha(255);
        spreadPaint.setColor(backColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < radii.size(); i++) {
            int alpha = alphas.get(i);
            spreadPaint.setAlpha(alpha);
            int radius = radii.get(i);
            canvas.drawCircle(centerX, centerY, baseRadius + radius, spreadPaint);
            // A ring stops changing once its offset reaches 300; since alpha is floored at 1
            // below, in practice only the radius test freezes a ring.
            if (alpha <= 0 || radius >= 300) {
                continue;
            }
            if (alpha - spreadStep > 0) {
                alpha = alpha - spreadStep;
            } else {
                alpha = 1;
            }

            alphas.set(i, alpha);
            radii.set(i, spreadStep + radius);
        }
        // With spreadStep 5 and maxRadius 80, the newest ring passes 80 after 17 frames (offset
        // 85, alpha 170), so a new ring starts every 17 frames.
        if (radii.get(radii.size() - 1) > maxRadius) {
            radii.add(0);
            alphas.add(255);
        }
        if (radii.size() >= 8) {
            alphas.remove(0);
            radii.remove(0);
        }
        // Drawn last so the centre circle covers the inner part of every ring.
        canvas.drawCircle(centerX, centerY, baseRadius, centerPaint);

        if (animating) {
            postInvalidateDelayed(frameDelay);
        }
    }
}
