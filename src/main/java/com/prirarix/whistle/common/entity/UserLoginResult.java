/*
 * Holds the values read from a login response: a UserBean and two strings, exposed only through
 * getters and with no setters.
 */
package com.prirarix.whistle.common.entity;

public class UserLoginResult {
    private UserBean my_info;
    private String verify;
    private String easep;

    public UserBean getMy_info() {
        return my_info;
    }

    public String getVerify() {
        return verify;
    }

    public String getEasep() {
        return easep;
    }
}
