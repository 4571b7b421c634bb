/*
 * Serializable holder pairing an rcode string with an integer time, exposed through plain getters
 * and setters.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;

public class AuthCodeBean implements Serializable {
    private String rcode;
    private int time;

    public String getRcode() {
        return rcode;
    }

    public void setRcode(String rcode) {
        this.rcode = rcode;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
