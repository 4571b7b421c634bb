package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Holds changeArr, a list of strings, next to six public string constants with the KEY_ prefix;
 * the class only stores and returns the list and compares nothing itself.
 */
public class CheckHomeNewResult implements Serializable {

    public static final String KEY_USER_INFO = "getUserInfo";
    public static final String KEY_APP_LIST = "list";
    public static final String KEY_GALLERY_LIST = "getGallery";
    public static final String KEY_RESEND_MSG = "reSendMsgInfo";
    public static final String KEY_CARD_LIST = "collectCard";
    public static final String KEY_USER_AUTH = "getUserAuthority";

    private List<String> changeArr;

    public List<String> getChangeArr() {
        return changeArr;
    }
}
