// Stand-in for the Hyphenate/Easemob IM + voice-call SDK 3.x (com.hyphenate; the call API is not served and the
// served IM build needs native libraries):
// client options (kept, nothing reads them without a server).
package com.hyphenate.chat;

public class EMOptions {
    private boolean acceptInvitationAlways = true;
    private boolean autoTransferMessageAttachments = true;
    private boolean autoDownloadThumbnail = true;

    public void setAcceptInvitationAlways(boolean value) {
        this.acceptInvitationAlways = value;
    }

    public boolean getAcceptInvitationAlways() {
        return acceptInvitationAlways;
    }

    public void setAutoTransferMessageAttachments(boolean value) {
        this.autoTransferMessageAttachments = value;
    }

    public boolean getAutoTransferMessageAttachments() {
        return autoTransferMessageAttachments;
    }

    public void setAutoDownloadThumbnail(boolean value) {
        this.autoDownloadThumbnail = value;
    }

    public boolean getAutoDownloadThumbnail() {
        return autoDownloadThumbnail;
    }
}
