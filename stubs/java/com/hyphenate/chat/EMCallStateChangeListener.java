// Stand-in for the Hyphenate/Easemob IM + voice-call SDK 3.x (com.hyphenate; the call API is not served and the
// served IM build needs native libraries):
// call state callbacks.
package com.hyphenate.chat;

public interface EMCallStateChangeListener {

    enum CallState {
        RINGING,
        CONNECTED,
        ACCEPTED,
        DISCONNECTED,
        NETWORK_DISCONNECTED,
        NETWORK_UNSTABLE
    }

    enum CallError {
        ERROR_NONE,
        REJECTED,
        ERROR_TRANSPORT,
        ERROR_UNAVAILABLE,
        ERROR_NORESPONSE,
        ERROR_BUSY,
        ERROR_NO_DATA,
        ERROR_LOCAL_SDK_VERSION_OUTDATED,
        ERROR_REMOTE_SDK_VERSION_OUTDATED
    }

    void onCallStateChanged(CallState callState, CallError error);
}
