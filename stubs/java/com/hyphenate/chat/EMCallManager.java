// Stand-in for the Hyphenate/Easemob IM + voice-call SDK 3.x (com.hyphenate; the call API is not served and the
// served IM build needs native libraries):
// voice calls on this machine alone. A signed-in client can dial out (the call rings until the peer
// answers or either side hangs up) and answer, reject or end a call. There is no call server and no
// audio: the peer is the child's device, whose part (ringing this client, answering, hanging up)
// is played by the members under "the peer's side", which only the tests call.
package com.hyphenate.chat;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMCallManager {
    private final EMClient client;
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile EMCallSession currentCall;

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
        if (username == null || username.trim().isEmpty()) {
            throw new EMServiceNotReadyException(EMError.INVALID_USER_NAME, "invalid user name");
        }
        currentCall = new EMCallSession(username, ext);
    }

    public void answerCall() throws EMNoActiveCallException {
        requireCall();
        notifyState(CallState.ACCEPTED, CallError.ERROR_NONE);
    }

    public void rejectCall() throws EMNoActiveCallException {
        requireCall();
        hangUp(CallError.ERROR_NONE);
    }

    public void endCall() throws EMNoActiveCallException {
        requireCall();
        hangUp(CallError.ERROR_NONE);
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

    // The peer's side.

    /** The peer calls this client: the call rings and the incoming-call broadcast goes out. */
    public void ringFrom(String from, String ext) {
        if (!client.isLoggedInBefore() || currentCall != null) {
            return;
        }
        currentCall = new EMCallSession(from, ext);
        notifyState(CallState.RINGING, CallError.ERROR_NONE);
        Context context = client.getContext();
        context.sendBroadcast(new Intent(getIncomingCallBroadcastAction())
                .setPackage(context.getPackageName())
                .putExtra("from", from)
                .putExtra("type", "voice"));
    }

    /** The peer answers the call this client placed. */
    public void peerAnswers() {
        if (currentCall != null) {
            notifyState(CallState.ACCEPTED, CallError.ERROR_NONE);
        }
    }

    /** Ends the current call, for the given reason. */
    void hangUp(CallError error) {
        if (currentCall != null) {
            currentCall = null;
            notifyState(CallState.DISCONNECTED, error);
        }
    }

    private void notifyState(CallState state, CallError error) {
        for (EMCallStateChangeListener listener : listeners) {
            listener.onCallStateChanged(state, error);
        }
    }

    private void requireCall() throws EMNoActiveCallException {
        if (currentCall == null) {
            throw new EMNoActiveCallException("no active call");
        }
    }
}
