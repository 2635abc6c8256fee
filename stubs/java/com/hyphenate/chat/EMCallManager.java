// Stand-in for the Hyphenate/Easemob IM + voice-call SDK 3.x (com.hyphenate; the call API is not served and the
// served IM build needs native libraries):
// voice calls. Without a logged-in, connected client no call can be placed: makeVoiceCall throws
// EMServiceNotReadyException, there is never a current call, and the call operations throw
// EMNoActiveCallException. No incoming call ever arrives.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMCallManager {
    private final EMClient client;
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private EMCallSession currentCall;

    EMCallManager(EMClient client) {
        this.client = client;
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    public void makeVoiceCall(String username, String ext) throws EMServiceNotReadyException {
        if (!client.isLoggedInBefore()) {
            throw new EMServiceNotReadyException(EMError.USER_NOT_LOGIN, "User is not logged in");
        }
        // there is no call server to connect to
        throw new EMServiceNotReadyException(EMError.SERVER_NOT_REACHABLE, "Server is not reachable");
    }

    public void answerCall() throws EMNoActiveCallException {
        requireCall();
    }

    public void rejectCall() throws EMNoActiveCallException {
        requireCall();
    }

    public void endCall() throws EMNoActiveCallException {
        requireCall();
    }

    public void pauseVoiceTransfer() throws HyphenateException {
        requireCall();
    }

    public void resumeVoiceTransfer() throws HyphenateException {
        requireCall();
    }

    /** The current call, or null when there is none. */
    public EMCallSession getCurrentCallSession() {
        return currentCall;
    }

    public String getIncomingCallBroadcastAction() {
        Context context = client.getContext();
        return (context != null ? context.getPackageName() : "com.hyphenate") + ".action.incomingvoicecall";
    }

    private void requireCall() throws EMNoActiveCallException {
        if (currentCall == null) {
            throw new EMNoActiveCallException("no active call");
        }
    }
}
