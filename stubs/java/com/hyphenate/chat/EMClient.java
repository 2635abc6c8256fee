// Stand-in for the Hyphenate/Easemob IM + voice-call SDK 3.x (com.hyphenate; the call API is not served and the
// served IM build needs native libraries):
// the client. There is no chat server here: login always fails with SERVER_NOT_REACHABLE (reported
// on a background thread, as the SDK reports its results), the client stays not connected, sent
// messages are only kept locally and calls cannot be placed.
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

    /** No server can be reached: the callback gets onError and the client stays logged out. */
    public void login(final String username, String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String message;
                if (username == null || username.trim().isEmpty()) {
                    code = EMError.INVALID_USER_NAME;
                    message = "invalid user name";
                } else {
                    code = EMError.SERVER_NOT_REACHABLE;
                    message = "server not reachable";
                }
                if (debugMode) {
                    Log.d(TAG, "login " + username + ": " + message);
                }
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        }, "EMClient-login").start();
    }

    public void logout(boolean unbindToken) {
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public boolean isLoggedInBefore() {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    public String getCurrentUser() {
        return null;
    }
}
