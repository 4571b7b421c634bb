/*
 * Finds which visible child of a view group lies under a point given in window coordinates.
 */
package com.prirarix.whistle.module.appcenter.drag;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

public final class ViewLocator {
    private static float[] point = new float[2];
    private static Matrix matrix = new Matrix();

    public static View findChildAt(final ViewGroup parent, final float x, final float y) {
        // Children are checked from last to first, so where views overlap, the one drawn on top
        // wins.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            final View child = parent.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                int[] l = new int[2];
                child.getLocationInWindow(l);
                int x2 = l[0];
                int y2 = l[1];

                int w = child.getWidth();
                int h = child.getHeight();

                int x1 = x2 + w;
                int y1 = y2 + h;

                // Bounds are strict, so a point exactly on a child's edge misses it; null is
                // returned when no visible child contains the point.
                boolean touched = (x > x2 && x < x1 && y > y2 && y < y1);
                if (touched) {
                    return child;
                }
            }
        }
        return null;
    }
}
