/*
 * Holds a media path and whether the user has selected it in an album screen.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * A picture or video on the phone, as listed by the album screens.
 */
public class LocalImageInfo implements Serializable {
    /**
     * Public and also reachable through its getter and setter; both give the same value.
     */
    public String imagePath;
    /**
     * false until the user selects the item.
     */
    private boolean selected;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
