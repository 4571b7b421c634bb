/*
 * Gson-filled service account info whose int and boolean flags are read through accessors.
 */
package com.prirarix.whistle.common.entity;

/**
 * The WeChat service account for notice forwarding: its name, QR code image url, whether this user
 * is bound (is_bind 1) and whether a binding code is shown.
 */
public class WxServiceBean {
    private String name;
    private String qrcode;
    private int is_bind;
    private boolean code_display;

    public String getName() {
        return name;
    }

    public String getQrcode() {
        return qrcode;
    }

    public boolean isCode_display() {
        return code_display;
    }

    /**
     * Only 1 counts as bound; 0 or a missing key gives false.
     */
    public boolean hasBind() {
        return is_bind == 1;
    }
}
