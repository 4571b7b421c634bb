package com.prirarix.whistle.common.entity;

import java.util.List;

/**
 * A page of the gifts this user sent.
 */
public class SendGiftList {
    private List<ReceiveGiftList.ReceiveGiftBean> send_list;

    public List<ReceiveGiftList.ReceiveGiftBean> getSend_list() {
        return send_list;
    }
}
