/*
 * Holds one page of card apps together with the total count used for paging.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of cards (apps shown as cards on the home page).
 */
public class CardListResultBean implements Serializable {
    /**
     * The count of all cards, not just the ones on this page.
     */
    private int total;
    private List<AppBean> list_data;

    public int getTotal() {
        return total;
    }

    /**
     * May be null when the server sent no list.
     */
    public List<AppBean> getList_data() {
        return list_data;
    }
}
