/*
 * Holds only a nested Gender enum with the values BOY and GIRL.
 */
package com.prirarix.whistle.entity;

public class UserInfo {

    public static enum Gender {
        BOY, GIRL
    }
}
