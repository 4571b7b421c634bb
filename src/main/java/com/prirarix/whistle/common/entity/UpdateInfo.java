/*
 * Gson-filled update check reply; needUpdate and isForce turn its int flags into booleans.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Reply to the update check: is_update 1 when a newer version exists, with its version, download
 * url, description and whether the update is forced (is_force 1).
 */
public class UpdateInfo implements Serializable {
    private int is_update;
    private int is_force;
    private String version;
    private String url;
    private String content;

    /**
     * Only 1 means an update exists; a missing key leaves 0, so no update.
     */
    public boolean needUpdate() {
        return is_update == 1;
    }

    /**
     * Same rule: only 1 forces the update.
     */
    public boolean isForce() {
        return is_force == 1;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
