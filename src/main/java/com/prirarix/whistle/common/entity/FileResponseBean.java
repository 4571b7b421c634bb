/*
 * Carries a file's uri and file_url, exposed through getters only.
 */
package com.prirarix.whistle.common.entity;

public class FileResponseBean {
    private String uri;
    private String file_url;

    public String getUri() {
        return uri;
    }

    public String getFile_url() {
        return file_url;
    }
}
