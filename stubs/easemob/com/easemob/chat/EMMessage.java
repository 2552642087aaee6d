/*
 * Stand-in for the chat SDK's message (com.easemob.chat.EMMessage); see EMChatManager.java.
 * Parcelable only (it travels in Intents), and plain fields only, so Gson can reflect the beans
 * that hold one.
 */
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;

public class EMMessage implements Parcelable {

    public enum Direct {SEND, RECEIVE}

    /**
     * This stub knows only text, image and command messages, while the SDK's Type also has voice,
     * video, location and file messages.
     */
    public enum Type {TXT, IMAGE, CMD}

    public enum ChatType {Chat, GroupChat}

    /**
     * The SDK's Status also has INPROGRESS for a message that is being sent, which this stub does
     * not have.
     */
    public enum Status {CREATE, SUCCESS, FAIL}

    public Direct direct = Direct.SEND;
    public Status status = Status.CREATE;
    private Type type;
    private ChatType chatType = ChatType.Chat;
    private MessageBody body;
    private String msgId;
    private long msgTime;
    private String from;
    private String to;
    /**
     * A received message is unread until acked; a sent one until the receiver has read it.
     */
    private boolean unread = true;
    private boolean delivered;
    private HashMap<String, Object> attributes = new HashMap<>();

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    public static EMMessage createTxtSendMessage(String text, String to) {
        EMMessage message = new EMMessage(Type.TXT);
        message.body = new TextMessageBody(text);
        message.to = to;
        return message;
    }

    /**
     * The image is stored as it is, so sendOriginal makes no difference.
     */
    public static EMMessage createImageSendMessage(String localPath, boolean sendOriginal, String to) {
        EMMessage message = new EMMessage(Type.IMAGE);
        message.body = new ImageMessageBody(localPath, null, null);
        message.to = to;
        return message;
    }

    /**
     * The copy that lands in a receiver's conversation.
     */
    EMMessage received() {
        EMMessage copy = new EMMessage(type);
        copy.direct = Direct.RECEIVE;
        copy.status = Status.SUCCESS;
        copy.chatType = chatType;
        copy.body = body instanceof ImageMessageBody
                ? new ImageMessageBody(null, ((ImageMessageBody) body).remoteUrl, null) : body;
        copy.msgId = msgId;
        copy.msgTime = msgTime;
        copy.from = from;
        copy.to = to;
        copy.attributes = new HashMap<>(attributes);
        return copy;
    }

    void stamp(String msgId, String from) {
        this.msgId = msgId;
        this.msgTime = System.currentTimeMillis();
        this.from = from;
        direct = Direct.SEND;
        unread = true;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws EaseMobException {
        Object value = attributes.get(key);
        if (!(value instanceof String)) throw new EaseMobException("no string attribute " + key);
        return (String) value;
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type.name());
        out.writeString(direct.name());
        out.writeString(status.name());
        out.writeString(chatType.name());
        out.writeString(msgId);
        out.writeLong(msgTime);
        out.writeString(from);
        out.writeString(to);
        out.writeInt(unread ? 1 : 0);
        out.writeInt(delivered ? 1 : 0);
        out.writeMap(attributes);
        out.writeInt(body == null ? 0 : 1);
        if (body instanceof TextMessageBody) {
            out.writeString(((TextMessageBody) body).getMessage());
        } else if (body instanceof ImageMessageBody) {
            ImageMessageBody image = (ImageMessageBody) body;
            out.writeString(image.getLocalUrl());
            out.writeString(image.getRemoteUrl());
            out.writeString(image.getThumbnailUrl());
        } else if (body instanceof CmdMessageBody) {
            out.writeString(((CmdMessageBody) body).action);
        }
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            EMMessage message = new EMMessage(Type.valueOf(in.readString()));
            message.direct = Direct.valueOf(in.readString());
            message.status = Status.valueOf(in.readString());
            message.chatType = ChatType.valueOf(in.readString());
            message.msgId = in.readString();
            message.msgTime = in.readLong();
            message.from = in.readString();
            message.to = in.readString();
            message.unread = in.readInt() == 1;
            message.delivered = in.readInt() == 1;
            in.readMap(message.attributes, EMMessage.class.getClassLoader());
            if (in.readInt() == 1) {
                switch (message.type) {
                    case TXT:
                        message.body = new TextMessageBody(in.readString());
                        break;
                    case IMAGE:
                        message.body = new ImageMessageBody(in.readString(), in.readString(), in.readString());
                        break;
                    case CMD:
                        message.body = new CmdMessageBody(in.readString());
                        break;
                }
            }
            return message;
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
