/*
 * Holds one menu button's settings until SwipeMenuLayout turns them into a TextView. The resource
 * setters resolve strings and drawables through the stored Context at the moment they are called.
 */
package com.prirarix.whistle.widget.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its title, colours, background and width in pixels.
 */
public class SwipeMenuItem {
    private final Context context;
    private String title;
    private Drawable background;
    /**
     * Opaque white in ARGB unless set.
     */
    private int titleColor = 0xFFFFFFFF;
    private int titleSize = 15;
    /**
     * In pixels; it stays 0 until set, which gives the button no width. The sum over all items is
     * the menu width that bounds the swipe.
     */
    private int width;
    /**
     * 0 means no shadow: SwipeMenuLayout adds a shadow layer only for a non-zero colour.
     */
    private int shadowLayerColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle(int resId) {
        this.title = context.getString(resId);
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackgroundResource(int resId) {
        this.background = context.getResources().getDrawable(resId);
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** In sp. */
    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getShadowLayerColor() {
        return shadowLayerColor;
    }

    public void setShadowLayerColor(int shadowLayerColor) {
        this.shadowLayerColor = shadowLayerColor;
    }
}
