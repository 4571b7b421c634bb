/*
 * Gson-filled reply holding message ids; msg_ids is null when the key is missing.
 */
package com.prirarix.whistle.common.entity;

import java.util.List;

/**
 * Reply to reSendMsgInfo: the ids of the messages that have not reached this user yet.
 */
public class ResendMsgInfoResultBean {
    private List<String> msg_ids;

    public List<String> getMsg_ids() {
        return msg_ids;
    }
}
