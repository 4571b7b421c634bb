/* Stand-in for the Hyphenate chat SDK (not served by any registry): the SDK's start options, kept as given. */
package com.hyphenate.chat;

public class EMOptions {
    boolean requireDeliveryAck = true;
    boolean requireAck = true;
    boolean deleteMessagesAsExitGroup;
    boolean autoLogin = true;
    boolean sortMessageByServerTime;

    public void setRequireDeliveryAck(boolean requireDeliveryAck) { this.requireDeliveryAck = requireDeliveryAck; }

    public void setRequireAck(boolean requireAck) { this.requireAck = requireAck; }

    public void setDeleteMessagesAsExitGroup(boolean delete) { this.deleteMessagesAsExitGroup = delete; }

    public void setAutoLogin(boolean autoLogin) { this.autoLogin = autoLogin; }

    public boolean getAutoLogin() { return autoLogin; }

    /**
     * Push settings are dropped in this stub; the Hyphenate SDK uses them to register for vendor
     * push.
     */
    public void setMipushConfig(String appId, String appKey) { }

    public void setHuaweiPushAppId(String appId) { }

    public void setSortMessageByServerTime(boolean sort) { this.sortMessageByServerTime = sort; }
}
