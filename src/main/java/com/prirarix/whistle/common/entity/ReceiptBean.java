/*
 * Gson-filled, read-only record of one receipt reply; Serializable, so it can be stored or passed
 * whole.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * One receipt reply: the index of the chosen option, the extra text and the user who replied.
 */
public class ReceiptBean implements Serializable {
    /**
     * The option index arrives as a string, so parse it before using it to index receipt_opt_ary
     * of ReceiptOptBean.
     */
    private String receipt_opt;
    private String receipt_opt_info;
    private UserBean user_info;

    public String getReceipt_opt() {
        return receipt_opt;
    }

    public String getReceipt_opt_info() {
        return receipt_opt_info;
    }

    public UserBean getUser_info() {
        return user_info;
    }
}
