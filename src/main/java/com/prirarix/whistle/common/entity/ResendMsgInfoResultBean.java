package com.prirarix.whistle.common.entity;

/**
 * Reply to reSendMsgInfo; nothing of it is read, success is told by the envelope.
 */
public class ResendMsgInfoResultBean {

}
