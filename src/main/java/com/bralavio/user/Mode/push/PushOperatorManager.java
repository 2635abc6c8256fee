package com.bralavio.user.Mode.push;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

import com.bralavio.user.Utils.log.Logger;

/**
 * Receives the results of the JPush alias, tag, tag-check and mobile-number operations that
 * MyJPushMessageReceiver hands over. The app starts no such operation itself, so each result is
 * only logged.
 */
public class PushOperatorManager {
    private static final String TAG = "PushOperatorManager";

    private PushOperatorManager() {
    }

    private static class SingletonHolder {
        public static PushOperatorManager instance = new PushOperatorManager();
    }

    public static PushOperatorManager getInstance() {
        return SingletonHolder.instance;
    }

    public void handleAliasResult(Context context, JPushMessage jPushMessage) {
        Logger.info(TAG, "alias result: " + jPushMessage);
    }

    public void handleTagCheckResult(Context context, JPushMessage jPushMessage) {
        Logger.info(TAG, "tag check result: " + jPushMessage);
    }

    public void handleMobileNumberResult(Context context, JPushMessage jPushMessage) {
        Logger.info(TAG, "mobile number result: " + jPushMessage);
    }

    public void handleTagResult(Context context, JPushMessage jPushMessage) {
        Logger.info(TAG, "tag result: " + jPushMessage);
    }
}
