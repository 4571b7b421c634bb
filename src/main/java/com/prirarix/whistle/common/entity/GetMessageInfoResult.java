/*
 * Wraps the msg_info list of notices, readable through one getter.
 */
package com.prirarix.whistle.common.entity;

import java.util.List;

/**
 * 获取消息列表的返回结果
 */
public class GetMessageInfoResult {
    private List<NoticeBean> msg_info; // 消息列表

    public List<NoticeBean> getMsg_info() {
        return msg_info;
    }

}
