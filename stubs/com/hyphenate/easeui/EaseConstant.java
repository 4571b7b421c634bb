/* Stand-in for the Hyphenate UI kit's constants (not served by any registry). */
package com.hyphenate.easeui;

public class EaseConstant {
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final String AT_MARK = "@";
    public static final String MESSAGE_ATTR_AT_MSG = "em_at_list";
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
}
