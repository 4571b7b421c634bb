/*
 * Carries the authority list and default organizations together with the messaging switches that
 * come with them, all read through getters. Switches are integers where exactly 1 means on, as
 * isSendSMSOpen and canSendSMS show. sms_url_flag is held as a string instead.
 */
package com.prirarix.whistle.common.entity;

import java.util.List;

public class AuthorityListBean {
    public int getSms_template_flag() {
        return sms_template_flag;
    }

    private int sms_template_flag; //群发模板 0， 关闭，1开启
    private String sms_template_text; //群发模板内容
    private String sms_url_flag; //输出url ，输出详情 0, 关闭，1 开启

    /**
     * Any value other than 1, including the default 0, reads as off.
     */
    public boolean isSendSMSOpen() {
        return 1 == sms_flag;
    }

    // 群发短信开关：0 开关关闭 1 开关开启
    private int sms_flag;
    // 这个discussion是否允许群发短信 0 不允许，1 允许
    private int can_sms;

    public boolean canSendSMS() {
        return 1 == can_sms;
    }

    private int flag;

    private int isAuthor;

    private List<OrgInfoBean> defaultOrg;

    private List<AuthorityBean> authority;

    public List<AuthorityBean> getAuthority() {
        return authority;
    }

    public List<OrgInfoBean> getDefaultOrg() {
        return defaultOrg;
    }

    public int getFlag() {
        return flag;
    }

    public int getIsAuthor() {
        return isAuthor;
    }

    public String getSms_template_text() {
        return sms_template_text;
    }

    public String getSms_url_flag() {
        return sms_url_flag;
    }
}
