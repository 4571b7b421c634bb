/*
 * Serializable holder for a notice's content. The message, picture and file getters create an
 * empty list when the field is missing; the other getters return the stored value, which can be
 * null. isRichMessage tells whether there is a non-empty html message.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The body of a notice, stored as JSON in NoticeBean.msg_content: message text, pictures, links,
 * files, the activity time (ms, 0 when none) and place, the signature and its date, and for rich
 * notices the html message with its style. Missing message, picture and file lists read as empty.
 */
public class NoticeContentBean implements Serializable {
    private List<String> message;
    private List<String> img_path;
    private List<String> et_link;
    private List<NoticeFileInfo> file;
    private long time;
    private String location;
    private String signature;
    private String signatureTime;
    /**
     * When this list is non-empty, the notice counts as rich.
     */
    private List<String> rich_message;
    private String rich_style;

    public List<String> getMessage() {
        // The list is created on demand, so even a null passed to setMessage reads back as an
        // empty list.
        if (message == null) {
            message = new ArrayList<>();
        }
        // The stored list itself is returned, so adding to it changes the bean.
        return message;
    }

    public void setMessage(List<String> message) {
        this.message = message;
    }

    public List<String> getImg_path() {
        if (img_path == null) {
            img_path = new ArrayList<>();
        }
        return img_path;
    }

    public void setImg_path(List<String> img_path) {
        this.img_path = img_path;
    }

    public List<String> getEt_link() {
        // Unlike message, img_path and file, this may return null.
        return et_link;
    }

    public void setEt_link(List<String> et_link) {
        this.et_link = et_link;
    }

    public List<NoticeFileInfo> getFile() {
        if (file == null) {
            file = new ArrayList<>();
        }
        return file;
    }

    public void setFile(List<NoticeFileInfo> file) {
        this.file = file;
    }

    /**
     * 0 means the notice has no activity time.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignatureTime() {
        return signatureTime;
    }

    public void setSignatureTime(String signatureTime) {
        this.signatureTime = signatureTime;
    }

    public List<String> getRich_message() {
        return rich_message;
    }

    public String getRich_style() {
        return rich_style;
    }

    public boolean isRichMessage() {
        // Both null and an empty list give false.
        return rich_message != null && !rich_message.isEmpty();
    }
}
