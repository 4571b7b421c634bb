/*
 * One Matrix holds the whole image transform. fitImage resets it to a centred fit whenever the
 * drawable or the view size changes and records that fit's scale as baseScale, so currentZoom
 * measures zoom relative to the fit. Pinches and double taps go through zoomBy, drags through
 * onScroll, and every change is followed by fixBounds and setImageMatrix. onTouchEvent feeds the
 * scale detector first and passes events to the gesture detector only while no pinch is running.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for viewing a picture: it starts fitted and centred, pinching zooms between 1x and
 * 4x, dragging pans a zoomed picture within its edges, and a double tap toggles 2x zoom.
 */
public class TouchImageView extends ImageView {
    /**
     * Upper zoom limit relative to the fitted size; zoomBy uses 1 as the lower limit.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues, reused so touch handling does not allocate on every
     * event.
     */
    private final float[] values = new float[9];
    private float baseScale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes the view draw through the matrix given to setImageMatrix, which the methods
        // below maintain.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances run from the newer event back to the older one, so they are
                // negated to move the picture with the finger. fixBounds then pulls it back inside
                // its edges.
                matrix.postTranslate(-distanceX, -distanceY);
                fixBounds();
                setImageMatrix(matrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above 1.01x, which leaves a small margin for float error, a double tap returns
                // to the fit. Otherwise it zooms to 2x around the tapped point: at zoom 1 the
                // factor is 2/1 = 2.
                float target = currentZoom() > 1.01f ? 1f : 2f;
                zoomBy(target / currentZoom(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only taps confirmed as not part of a double tap reach performClick, and with it
                // the view's click listener.
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable is refitted, which drops any earlier zoom and pan.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Zoom relative to the fitted size. */
    private float currentZoom() {
        matrix.getValues(values);
        // Only the X scale is read, because every zoom scales both axes by the same factor. For
        // example, a fit scale of 0.5 with a matrix scale of 1.0 gives zoom 2.
        return values[Matrix.MSCALE_X] / baseScale;
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before layout, or for a drawable without an intrinsic size, no fit can be computed, so
        // the matrix and baseScale stay unchanged. onSizeChanged retries once the view has a size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        // CENTER scales uniformly so the whole picture fits, then centres it. A 1000x500 image in
        // a 500x500 view gets scale 0.5 and a 125 px top offset.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        matrix.getValues(values);
        baseScale = values[Matrix.MSCALE_X];
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float zoom = currentZoom();
        // The target is clamped to [1, MAX_SCALE] and the factor recomputed so the matrix lands
        // exactly on a limit. At zoom 3.5, a pinch factor of 1.5 gives target 4 and a factor of
        // about 1.14.
        float target = Math.max(1f, Math.min(MAX_SCALE, zoom * factor));
        factor = target / zoom;
        matrix.postScale(factor, factor, focusX, focusY);
        fixBounds();
        setImageMatrix(matrix);
    }

    /**
     * Keeps the picture centred where it is smaller than the view and its edges on the view's
     * edges where it is larger.
     */
    private void fixBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Maps the drawable's bounds through the matrix to find where the picture lies on screen
        // now.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // Each axis is handled on its own. A picture smaller than the view is centred; a larger
        // one is shifted to close any gap at its leading or trailing edge. An 800 px wide picture
        // whose left edge is at 20 in a 500 px view shifts by -20.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // During a pinch the gesture detector gets no events, so a two-finger zoom does not also
        // pan or register taps.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        if (getParent() != null) {
            // A zoomed picture keeps the drag; at fitted size a pager may take it.
            getParent().requestDisallowInterceptTouchEvent(currentZoom() > 1.01f);
        }
        // Always true, so this view keeps receiving the rest of every gesture it sees.
        return true;
    }
}
