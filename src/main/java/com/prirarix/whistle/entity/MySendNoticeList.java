/*
 * Wraps a settable list of notices; Java serialization of this bean needs the list and each
 * NoticeBean in it to be serializable too.
 */
package com.prirarix.whistle.entity;

import java.io.Serializable;
import java.util.List;

import com.prirarix.whistle.common.entity.NoticeBean;

/**
 * 通知类集合
 */
public class MySendNoticeList implements Serializable{

    private List<NoticeBean> msg_info;

    public List<NoticeBean> getMsg_info() {
        return msg_info;
    }

    public void setMsg_info(List<NoticeBean> msg_info) {
        this.msg_info = msg_info;
    }


}
