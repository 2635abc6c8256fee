// Stand-in for the JPush (JiGuang) Android SDK 3.x (cn.jpush.android, not served on Maven Central):
// the result of an alias/tag/mobile-number operation handed to JPushMessageReceiver.
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {
    private String alias;
    private Set<String> tags;
    private String mobileNumber;
    private int sequence;
    private int errorCode;

    public JPushMessage(int sequence, int errorCode, String alias, Set<String> tags, String mobileNumber) {
        this.sequence = sequence;
        this.errorCode = errorCode;
        this.alias = alias;
        this.tags = tags;
        this.mobileNumber = mobileNumber;
    }

    public String getAlias() {
        return alias;
    }

    public Set<String> getTags() {
        return tags;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "JPushMessage{alias='" + alias + "', tags=" + tags + ", mobileNumber='" + mobileNumber
                + "', sequence=" + sequence + ", errorCode=" + errorCode + "}";
    }
}
