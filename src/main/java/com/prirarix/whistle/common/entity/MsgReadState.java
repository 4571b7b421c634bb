/*
 * Holds the users and receipts of a sent notice, plus the time those lists were last fetched.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Read and receipt state of a sent notice: the users listed for the request and the receipt
 * replies; update_time is when it was last fetched.
 */
public class MsgReadState implements Serializable {
    private List<UserBean> user_list;
    private List<ReceiptBean> receipt_list;
    /**
     * The caller sets this through setUpdate_time after fetching, so it can judge how old the
     * lists are.
     */
    private long update_time;

    public List<UserBean> getUser_list() {
        return user_list;
    }

    public List<ReceiptBean> getReceipt_list() {
        return receipt_list;
    }

    public long getUpdate_time() {
        return update_time;
    }

    /**
     * Written by the caller after a fetch; the bean never sets it itself.
     */
    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }
}
