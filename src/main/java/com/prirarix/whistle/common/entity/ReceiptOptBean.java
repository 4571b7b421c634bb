/*
 * Receipt settings of a notice as Gson reads them, with setters so callers can fill one
 * themselves, and the extra-text flag exposed as a boolean.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The receipt options of a notice: a title, the option texts and whether a reply may carry extra
 * text (winfo_flag 1).
 */
public class ReceiptOptBean implements Serializable {
    private String receipt_title;
    private List<String> receipt_opt_ary;
    /**
     * Only the value 1 enables extra text; 0, a missing key or any other number leaves it off.
     */
    private int winfo_flag;

    public String getReceipt_title() {
        return receipt_title;
    }

    public void setReceipt_title(String receipt_title) {
        this.receipt_title = receipt_title;
    }

    public List<String> getReceipt_opt_ary() {
        return receipt_opt_ary;
    }

    public void setReceipt_opt_ary(List<String> receipt_opt_ary) {
        this.receipt_opt_ary = receipt_opt_ary;
    }

    public int getWinfo_flag() {
        return winfo_flag;
    }

    public void setWinfo_flag(int winfo_flag) {
        this.winfo_flag = winfo_flag;
    }

    /**
     * Example: winfo_flag 1 gives true, 2 gives false.
     */
    public boolean wInfoOpened() {
        return winfo_flag == 1;
    }
}
