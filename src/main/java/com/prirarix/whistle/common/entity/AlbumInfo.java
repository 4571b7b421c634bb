package com.prirarix.whistle.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机中的相册对象，相册中有多张图片和多个视频。
 */
public class AlbumInfo {
    /**
     * 相册的名字
     */
    public String albumName;
    /**图片总数目**/
    public int count = 0;
    /**视频总数目**/
    public int videoCount = 0;
    /**
     * 相册中所拥有的图片列表
     */
    public List<LocalImageInfo> imageList = new ArrayList<LocalImageInfo>();
    /**
     * 相册中的视频列表
     */
    public List<LocalImageInfo> videoList = new ArrayList<LocalImageInfo>();

    /**
     * 相册的id
     */
    public String id;

}
