/*
 * Holds the picture address and the target url of one carousel item.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * One picture of the home page carousel and the page it opens.
 */
public class CarouselGalleryBean implements Serializable {
    /**
     * Where the picture is loaded from; url is the page opened on tap.
     */
    private String pic_uri;
    private String url;

    public String getPic_uri() {
        return pic_uri;
    }

    public String getUrl() {
        return url;
    }
}
