/*
 * A plain holder for a file's path, name, size, modified time and chosen flag.
 */
package com.prirarix.fileselector.model;

/**
 * One file shown by the selector; selected is true while it is chosen.
 */
public class FileItem {
    public String path;
    public String name;
    public long size;
    public long modified;
    public boolean selected;
}
