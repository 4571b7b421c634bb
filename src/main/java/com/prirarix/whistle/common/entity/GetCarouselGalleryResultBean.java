/*
 * Wraps a list of carousel gallery entries; the getter returns the stored list itself, not a copy,
 * so changes made through it alter this bean.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

public class GetCarouselGalleryResultBean implements Serializable {
    private List<CarouselGalleryBean> carousel_gallery; // 图片列表

    public List<CarouselGalleryBean> getCarousel_gallery() {
        return carousel_gallery;
    }

    public void setCarousel_gallery(List<CarouselGalleryBean> carousel_gallery) {
        this.carousel_gallery = carousel_gallery;
    }
}
