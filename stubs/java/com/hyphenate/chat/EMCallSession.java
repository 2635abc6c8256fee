// Stand-in for the Hyphenate/Easemob IM + voice-call SDK 3.x (com.hyphenate; the call API is not served and the
// served IM build needs native libraries):
// the current call's data.
package com.hyphenate.chat;

public class EMCallSession {
    private final String remoteName;
    private final String ext;

    EMCallSession(String remoteName, String ext) {
        this.remoteName = remoteName;
        this.ext = ext;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public String getExt() {
        return ext;
    }
}
