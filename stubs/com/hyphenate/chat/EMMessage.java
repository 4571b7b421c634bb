/*
 * Stand-in for the Hyphenate chat SDK (not served by any registry): a chat message with its
 * attributes. Only text bodies are carried.
 */
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage implements Parcelable {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    String msgId = UUID.randomUUID().toString();
    String from;
    String to;
    long msgTime = System.currentTimeMillis();
    Direct direct = Direct.SEND;
    Status status = Status.CREATE;
    ChatType chatType = ChatType.Chat;
    boolean unread;
    EMMessageBody body;
    Map<String, Object> attributes = new HashMap<>();

    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage message = new EMMessage();
        message.body = new EMTextMessageBody(content);
        message.to = username;
        return message;
    }

    EMMessage copyForReceiver() {
        EMMessage copy = new EMMessage();
        copy.msgId = msgId;
        copy.from = from;
        copy.to = to;
        copy.msgTime = msgTime;
        copy.direct = Direct.RECEIVE;
        copy.status = Status.SUCCESS;
        copy.chatType = chatType;
        copy.unread = true;
        copy.body = body;
        copy.attributes = new HashMap<>(attributes);
        return copy;
    }

    public String getMsgId() { return msgId; }

    public String getFrom() { return from; }

    public String getTo() { return to; }

    public String getUserName() { return direct == Direct.SEND ? to : from; }

    public long getMsgTime() { return msgTime; }

    public Direct direct() { return direct; }

    public Status status() { return status; }

    public void setStatus(Status status) { this.status = status; }

    public ChatType getChatType() { return chatType; }

    public void setChatType(ChatType chatType) { this.chatType = chatType; }

    /**
     * Any body that is not text, or no body at all, is reported as CMD. In the Hyphenate SDK the
     * type follows the body, such as IMAGE for an image.
     */
    public Type getType() { return body instanceof EMTextMessageBody ? Type.TXT : Type.CMD; }

    public EMMessageBody getBody() { return body; }

    public boolean isUnread() { return unread; }

    public void setUnread(boolean unread) { this.unread = unread; }

    public String conversationId() {
        return chatType == ChatType.Chat && direct == Direct.RECEIVE ? from : to;
    }

    public void setAttribute(String key, String value) { attributes.put(key, value); }

    public void setAttribute(String key, int value) { attributes.put(key, value); }

    public void setAttribute(String key, boolean value) { attributes.put(key, value); }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public String getStringAttribute(String key) throws com.hyphenate.exceptions.HyphenateException {
        Object value = attributes.get(key);
        if (value == null) {
            throw new com.hyphenate.exceptions.HyphenateException(500, "attribute " + key + " not found");
        }
        return value.toString();
    }

    public void setAttribute(String key, org.json.JSONObject value) { attributes.put(key, value.toString()); }

    public org.json.JSONObject getJSONObjectAttribute(String key) throws com.hyphenate.exceptions.HyphenateException {
        Object value = attributes.get(key);
        try {
            if (value != null) {
                return new org.json.JSONObject(value.toString());
            }
        } catch (org.json.JSONException ignored) {
        }
        throw new com.hyphenate.exceptions.HyphenateException(500, "attribute " + key + " is no JSON object");
    }

    public int getIntAttribute(String key, int defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * Only a text body survives parceling: any other body is written as null and read back as no
     * body.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeLong(msgTime);
        dest.writeString(direct.name());
        dest.writeString(status.name());
        dest.writeString(chatType.name());
        dest.writeInt(unread ? 1 : 0);
        dest.writeString(body instanceof EMTextMessageBody ? ((EMTextMessageBody) body).getMessage() : null);
        dest.writeMap(attributes);
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            EMMessage message = new EMMessage();
            message.msgId = in.readString();
            message.from = in.readString();
            message.to = in.readString();
            message.msgTime = in.readLong();
            message.direct = Direct.valueOf(in.readString());
            message.status = Status.valueOf(in.readString());
            message.chatType = ChatType.valueOf(in.readString());
            message.unread = in.readInt() == 1;
            String text = in.readString();
            message.body = text == null ? null : new EMTextMessageBody(text);
            in.readMap(message.attributes, EMMessage.class.getClassLoader());
            return message;
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
    }
}
