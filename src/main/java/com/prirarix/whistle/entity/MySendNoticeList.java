package com.prirarix.whistle.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 通知类集合
 */
public class MySendNoticeList implements Serializable{

    /**
     * List of sent notices, kept as received. MySendNoticeList itself is Serializable.
     */
    private List<MySendNoticeBean> msg_info;

    public List<MySendNoticeBean> getMsg_info() {
        return msg_info;
    }

    public void setMsg_info(List<MySendNoticeBean> msg_info) {
        this.msg_info = msg_info;
    }


}
