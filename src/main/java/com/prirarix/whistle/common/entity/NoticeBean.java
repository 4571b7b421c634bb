/*
 * Carries one message: its ids, sender, text, read and collected flags, times, public-account,
 * receipt and scheduling flags, plus an app record and a user record. Integer flags are read
 * through boolean helpers such as isCancel, isAuthoritative, isMark, isReceipt, isMarked,
 * isReceipted and isScheduleSend, and each helper compares its field against one fixed value. The
 * MSG_TYPE constants are integer kind codes, and EntryEntity bundles a related NoticeBean, an
 * unread count and an entry type, attached through extraForEntry. Several getters supply defaults
 * instead of null, so callers can use their results directly.
 */
package com.prirarix.whistle.common.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class NoticeBean implements Serializable {

    /**
     * Fixed at 1 so serialized instances keep a stable version id; changing it makes objects
     * serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public static final int MSG_TYPE_NOTICE = 0;

    public static final int MSG_TYPE_APP_MESSAGE = 2;

    public static final int MSG_TYPE_SYSTEM_MESSAGE = 3;

    public static final int MSG_TYPE_AGENDA_REMIND = 4;

    public static final int MSG_TYPE_APP_MESSAGE_ENTRY = 10086;

    public static final int MSG_TYPE_SYSTEM_MESSAGE_ENTRY = 10087;

    public static final int MSG_TYPE_PRIVATE_MESSAGE = 1;

    /**
     * A plain mutable holder with public fields and no accessors; until they are assigned, its
     * reference field is null and its int fields are 0.
     */
    public static class EntryEntity {
        public NoticeBean relatedAppMessage;

        public int unreadCount;

        public int entryType;
    }

    private String app_id;

    private String msg_id;

    private String send_uid;

    private String title;

    private String msg_content;

    private boolean is_read;

    private boolean is_collected;

    private long recv_time;

    private long send_time;

    private long create_time;

    private int is_authoritative;// 是否是公众号消息，1:是。
    
    private int is_receipt;  // 是否是回执消息，1:标记，2:回执
    
    private String sms_content;  // 短信内容
    
    private int is_receipted_flag;  // 1：已标记、2：已回执
    
    private AppBean app_info;// 应用信息，如果是公众号消息会有。

    /**
     * Starts as a fresh MsgReadState, so getReadState returns non-null unless setReadState(null)
     * has been called.
     */
    private MsgReadState readState = new MsgReadState();

    /**
     * Non-null by default, so getShowName falls back to its placeholder only after
     * setUser_info(null).
     */
    private UserBean user_info = new UserBean();

    private int msg_type;

    private EntryEntity extraForEntry; // 消息入口的数据

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public MsgReadState getReadState() {
        return readState;
    }

    public void setReadState(MsgReadState readState) {
        this.readState = readState;
    }

    public boolean isCollected() {
        return is_collected;
    }

    public void setIs_collected(boolean is_collected) {
        this.is_collected = is_collected;
    }

    public boolean isRead() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public long getRecv_time() {
        return recv_time;
    }

    public void setRecv_time(long recv_time) {
        this.recv_time = recv_time;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public String getSend_uid() {
        return send_uid;
    }

    public void setSend_uid(String send_uid) {
        this.send_uid = send_uid;
    }

    public UserBean getUser_info() {
        return user_info;
    }

    public void setUser_info(UserBean user_info) {
        this.user_info = user_info;
    }

    /**
     * Lazily creates an empty AppBean when none was set, so callers get a non-null object. The
     * call also leaves app_info non-null from then on, which serialization will see. The method is
     * final, so subclasses cannot change this behaviour.
     */
    public final AppBean getApp_info() {
        if (app_info == null) {
            app_info = new AppBean();
        }
        return app_info;
    }

    public final void setApp_info(AppBean app_info) {
        this.app_info = app_info;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public long getSend_time() {
        return send_time;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
    
    /**
     * Falls back to a fixed placeholder name only when user_info is null. Otherwise it passes
     * through whatever user_info.getName() returns, with no further check.
     */
    public String getShowName() {
        if (user_info != null) {
            return user_info.getName();
        }
        return "神秘人";
    }

    public EntryEntity getExtraForEntry() {
        return extraForEntry;
    }

    public void setExtraForEntry(EntryEntity extraForEntry) {
        this.extraForEntry = extraForEntry;
    }
    
    private int isSendFlag; // 是否是定时消息
    private int isCancel;   // 0-未取消，1-已取消
    
    public int getIsSendFlag() {
        return isSendFlag;
    }

    public void setIsSendFlag(int isSendFlag) {
        this.isSendFlag = isSendFlag;
    }

    public int getIsCancel() {
        return isCancel;
    }

    public void setIsCancel(int isCancel) {
        this.isCancel = isCancel;
    }

    /**
     * Reads the same field as getIsCancel. Only 1 gives true, so any other value, including the
     * default 0, means not cancelled.
     */
    public boolean isCancel() {
        return isCancel == 1;
    }
    
    /**
     * True exactly when isSendFlag is 0, which is also the field's value before any setter runs.
     */
    public boolean isScheduleSend() {
        return isSendFlag == 0;
    }

    public int getIs_authoritative() {
        return is_authoritative;
    }

    public void setIs_authoritative(int is_authoritative) {
        this.is_authoritative = is_authoritative;
    }

    /**
     * Only 1 counts; 0 and any other value give false.
     */
    public boolean isAuthoritative() {
        return is_authoritative == 1;
    }

    public int getIs_receipted_flag() {
        return is_receipted_flag;
    }

    public void setIs_receipted_flag(int is_receipted_flag) {
        this.is_receipted_flag = is_receipted_flag;
    }

    public int getIs_receipt() {
        return is_receipt;
    }

    public void setIs_receipt(int is_receipt) {
        this.is_receipt = is_receipt;
    }
    
    /**
     * isMark and isReceipt test is_receipt, while isMarked and isReceipted test is_receipted_flag.
     * Within each pair at most one can be true, since each compares the same int with a different
     * constant.
     */
    public boolean isMark() {
        return is_receipt == 1;
    }

    public boolean isReceipt() {
        return is_receipt == 2;
    }
    
    public boolean isMarked() {
        return is_receipted_flag == 1;
    }
    
    public boolean isReceipted() {
        return is_receipted_flag == 2;
    }

    private String receipt_opt_json;
    
    private String receipt_opt;
    
    private String receipt_opt_info;

    /**
     * Null becomes "{}", the text of an empty JSON object, so a JSON parser given this result
     * never receives null.
     */
    public String getReceipt_opt_json() {
        return receipt_opt_json == null ? "{}" : receipt_opt_json;
    }

    public void setReceipt_opt_json(String receipt_opt_json) {
        this.receipt_opt_json = receipt_opt_json;
    }

    public String getReceipt_opt() {
        return receipt_opt;
    }

    public void setReceipt_opt(String receipt_opt) {
        this.receipt_opt = receipt_opt;
    }

    /**
     * Both null and the empty string map to "", so callers always get a non-null string.
     */
    public String getReceipt_opt_info() {
        return TextUtils.isEmpty(receipt_opt_info) ? "" : receipt_opt_info;
    }

    public void setReceipt_opt_info(String receipt_opt_info) {
        this.receipt_opt_info = receipt_opt_info;
    }

    public String getSms_content() {
        return sms_content;
    }

    public void setSms_content(String sms_content) {
        this.sms_content = sms_content;
    }
    
    /**
     * A plain flag defaulting to false; no other member of this class reads or sets it.
     */
    private boolean showReceiveTime = false;

    public boolean isShowReceiveTime() {
        return showReceiveTime;
    }
    
    public void setShowReceiveTime(boolean showReceiveTime) {
        this.showReceiveTime = showReceiveTime;
    }
}
