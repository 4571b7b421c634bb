/*
 * Holds one message's identifiers: app message id, message id, user id, domain and conversation
 * id, each with a getter and a setter. It is Serializable with a fixed version id, so stored
 * instances stay readable after compatible class changes.
 */
package com.prirarix.whistle.entity;

import java.io.Serializable;

public class MessageSummary implements Serializable {
    private static final long serialVersionUID = 1L;
    private String app_msg_id;
    private String msg_id;
    private String user_id;
    private String domain;
    private String conversation_id;

    /**
     * Declared final, unlike the other accessors, so subclasses cannot override the conversation
     * id getter or setter.
     */
    public final String getConversation_id() {
        return this.conversation_id;
    }

    public final void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getApp_msg_id() {
        return app_msg_id;
    }

    public void setApp_msg_id(String app_msg_id) {
        this.app_msg_id = app_msg_id;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

}
