// Stand-in for the Hyphenate/Easemob IM + voice-call SDK 3.x (com.hyphenate; the call API is not served and the
// served IM build needs native libraries):
// the client, signed in to this machine alone: there is no chat server here, so login accepts any
// non-empty user name (reported on a background thread, as the SDK reports its results), sent
// messages are only kept locally, and calls go through EMCallManager with no peer but the test.
package com.hyphenate.chat;

import android.content.Context;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final String TAG = "EMClient";
    private static final EMClient INSTANCE = new EMClient();

    private Context context;
    private EMOptions options;
    private boolean debugMode;
    private final EMChatManager chatManager = new EMChatManager();
    private final EMCallManager callManager = new EMCallManager(this);
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private volatile String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    Context getContext() {
        return context;
    }

    public EMOptions getOptions() {
        return options;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Signs in locally: a non-empty user name is accepted and the client counts as connected. */
    public void login(final String username, String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (username == null || username.trim().isEmpty()) {
                    if (callback != null) {
                        callback.onError(EMError.INVALID_USER_NAME, "invalid user name");
                    }
                    return;
                }
                currentUser = username;
                if (debugMode) {
                    Log.d(TAG, "login " + username);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
            }
        }, "EMClient-login").start();
    }

    public void logout(boolean unbindToken) {
        currentUser = null;
        callManager.hangUp(EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        logout(unbindToken);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }
}
