/*
 * Holds the server's reply to an app visit; only an alert value of exactly 1 makes needShowAlert
 * true.
 */
package com.prirarix.whistle.common.entity;

/**
 * Reply to an app visit: alert 1 asks the app to show notice (e.g. the app is not reachable from
 * this network).
 */
public class AppPVBean {
    private int alert;
    private String notice;

    public String getNotice() {
        return notice;
    }

    /**
     * Any other value, including a missing one (0), means no alert.
     */
    public boolean needShowAlert() {
        return alert == 1;
    }
}
