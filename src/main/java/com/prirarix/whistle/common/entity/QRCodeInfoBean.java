/*
 * Gson target for a short-link lookup; retData stays null when the reply lacks it, so check it
 * before reading my_info.
 */
package com.prirarix.whistle.common.entity;

/**
 * What a scanned short link stands for; retData.my_info is set when it is a user's card.
 */
public class QRCodeInfoBean {
    private RetDataBean retData;

    public RetDataBean getRetData() {
        return retData;
    }

    public static class RetDataBean {
        private UserBean my_info;

        public UserBean getMy_info() {
            return my_info;
        }
    }
}
