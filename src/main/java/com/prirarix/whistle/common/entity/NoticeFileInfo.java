/*
 * Holds the type, path, name and size of one file attached to a notice.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * A file attached to a notice: its type (suffix), path (local, or the url once uploaded), name and
 * size in bytes.
 */
public class NoticeFileInfo implements Serializable {
    private String type;
    private String path;
    private String name;
    /**
     * 0 until it is set.
     */
    private long size;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
