/*
 * Splits the animation fraction between two straight legs, start to peak and peak to end, in
 * proportion to their lengths.
 */
package com.prirarix.whistle.common.widget;

import android.animation.TypeEvaluator;

/**
 * Bounce evaluator for the share items' translationY: the value first travels to firstOffset
 * pixels above the upper of the two values, then on to the end value, at one steady speed. Sliding
 * in from 600 to 0 with 150 overshoots to -150 and comes back; sliding out from 0 to 600 with 100
 * first lifts to -100.
 */
public final class OffsetEvaluator implements TypeEvaluator<Number> {
    public float firstOffset;

    @Override
    public Float evaluate(float fraction, Number startValue, Number endValue) {
        float start = startValue.floatValue();
        float end = endValue.floatValue();
        float peak = Math.min(start, end) - firstOffset;
        float first = Math.abs(peak - start);
        float total = first + Math.abs(end - peak);
        if (total == 0) {
            return end;
        }
        // With 600 to 0 and 150: the peak is -150, the legs are 750 and 150, split = 750/900 ≈
        // 0.83, so fraction 0.5 gives 600 - 750 × 0.6 = 150.
        float split = first / total;
        if (fraction < split) {
            return start + (peak - start) * (fraction / split);
        }
        return split >= 1 ? end : peak + (end - peak) * ((fraction - split) / (1 - split));
    }
}
