// Stand-in for the Hyphenate/Easemob IM + voice-call SDK 3.x (com.hyphenate; the call API is not served and the
// served IM build needs native libraries):
// message sending and listeners; sent messages are kept locally and marked failed (not connected).
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<EMMessage> sentMessages = new ArrayList<>();

    EMChatManager() {
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public synchronized void sendMessage(EMMessage message) {
        message.setStatus(EMClient.getInstance().isConnected() ? EMMessage.Status.INPROGRESS : EMMessage.Status.FAIL);
        sentMessages.add(message);
    }
}
