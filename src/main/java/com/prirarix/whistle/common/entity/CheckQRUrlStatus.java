/*
 * Holds the server's answer to a scanned url check.
 */
package com.prirarix.whistle.common.entity;

/**
 * Whether a scanned url may be opened: result 1 means yes.
 */
public class CheckQRUrlStatus {
    private int result;

    /**
     * 1 allows opening; every other value does not.
     */
    public int getResult() {
        return result;
    }
}
