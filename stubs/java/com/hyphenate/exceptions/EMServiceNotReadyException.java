// Stand-in for the Hyphenate/Easemob IM + voice-call SDK 3.x (com.hyphenate; the call API is not served and the
// served IM build needs native libraries):
// thrown when a call cannot be made because the client is not logged in / not connected.
package com.hyphenate.exceptions;

public class EMServiceNotReadyException extends HyphenateException {
    public EMServiceNotReadyException(int errorCode, String description) {
        super(errorCode, description);
    }
}
