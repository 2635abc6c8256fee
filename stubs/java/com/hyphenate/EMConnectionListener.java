// Stand-in for the Hyphenate/Easemob IM + voice-call SDK 3.x (com.hyphenate; the call API is not served and the
// served IM build needs native libraries):
// connection state callbacks.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
