/*
 * Carries a browser value, readable through a single getter.
 */
package com.prirarix.whistle.entity;

public class OpenWithBean {
    private String browser;

    public String getBrowser() {
        return browser;
    }
}
