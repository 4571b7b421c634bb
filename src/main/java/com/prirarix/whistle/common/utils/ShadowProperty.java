/*
 * A plain holder that ShadowViewHelper reads; the fields are public and each setter returns the
 * same instance so calls can be chained.
 */
package com.prirarix.whistle.common.utils;

/**
 * Colour and blur radius of a view's drop shadow; the setters chain.
 */
public final class ShadowProperty {
    public int shadowColor;
    /**
     * ShadowViewHelper uses this in pixels, both as extra padding and as the inset of the drawn
     * rect.
     */
    public int shadowRadius;

    public ShadowProperty setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public ShadowProperty setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }
}
