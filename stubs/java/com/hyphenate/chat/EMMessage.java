// Stand-in for the Hyphenate/Easemob IM + voice-call SDK 3.x (com.hyphenate; the call API is not served and the
// served IM build needs native libraries):
// a chat message: type, direction, body and string attributes.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

    /**
     * This stub has three kinds; the SDK also has video, location, file and command messages.
     */
    public enum Type {
        TXT,
        IMAGE,
        VOICE
    }

    public enum Direct {
        SEND,
        RECEIVE
    }

    public enum Status {
        SUCCESS,
        FAIL,
        INPROGRESS,
        CREATE
    }

    private final Type type;
    private final Direct direct;
    private final EMMessageBody body;
    private final String from;
    private final String to;
    private final String msgId = UUID.randomUUID().toString();
    private final long msgTime = System.currentTimeMillis();
    private final Map<String, String> attributes = new HashMap<>();
    private Status status = Status.CREATE;

    EMMessage(Type type, Direct direct, EMMessageBody body, String from, String to) {
        this.type = type;
        this.direct = direct;
        this.body = body;
        this.from = from;
        this.to = to;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(Type.TXT, Direct.SEND, new EMTextMessageBody(content),
                EMClient.getInstance().getCurrentUser(), username);
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Status status() {
        return status;
    }

    /**
     * Package-private here, whereas the SDK's setStatus is public.
     */
    void setStatus(Status status) {
        this.status = status;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value != null ? value : defaultValue;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
    }
}
