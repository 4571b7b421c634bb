/*
 * Holds the Picture that SVGParser recorded at its target size; drawing that Picture replays the
 * filled shapes.
 */
package com.prirarix.whistle.widget.svgandroid;

import android.graphics.Picture;

/**
 * A parsed SVG image, recorded as a Picture.
 */
public class SVG {
    private final Picture picture;

    /**
     * Package-private, so only code in this package creates instances.
     */
    SVG(Picture picture) {
        this.picture = picture;
    }

    public Picture getPicture() {
        return picture;
    }
}
