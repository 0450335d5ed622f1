/*
 * Holds the fields every message shares: an int type code, a content string, a sender code and a
 * mutable delivery status that starts at STATUS_DONE. Subclasses add their own data and pass a
 * TYPE_ constant and a SENDER_ constant to the constructor, and adapters choose a row by comparing
 * getMsgType against these constants.
 */
package net.garrimex.data.model.rpa.msg.base;

/** A chat or reply message: type, content, delivery status and sender. */
public class Message {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_ASSIGN = 3;
    public static final int TYPE_SMART_INTENT = 4;
    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_FILE = 6;
    public static final int TYPE_EVALUATION = 7;
    public static final int TYPE_TASK_TIP = 106;
    public static final int SENDER_AGENT = 1;
    public static final int SENDER_USER = 2;
    /** Status 1: delivered; 2, 4: sending; 3: failed. */
    public static final int STATUS_DONE = 1;

    private final int msgType;
    private final String content;
    private final int sender;
    private int msgStatus = STATUS_DONE;
    private Message quotedMessage;

    public Message(int msgType, String content, int sender) {
        this.msgType = msgType;
        this.content = content;
        this.sender = sender;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    /**
     * Any int is accepted; it is not checked against the status codes.
     */
    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    /**
     * A sender code other than SENDER_AGENT or SENDER_USER makes both this and isUserMessage
     * false.
     */
    public boolean isAgentMessage() {
        return sender == SENDER_AGENT;
    }

    public boolean isUserMessage() {
        return sender == SENDER_USER;
    }

    public Message getQuotedMessage() {
        return quotedMessage;
    }
}
