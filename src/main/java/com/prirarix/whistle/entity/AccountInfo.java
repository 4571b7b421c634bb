/*
 * Holds one username and is Serializable, so it can be stored or passed whole.
 */
package com.prirarix.whistle.entity;

import java.io.Serializable;

/**
 * An account that has logged in on this phone, kept so the login screen can offer its name.
 */
public class AccountInfo implements Serializable {
    public String username;
}
