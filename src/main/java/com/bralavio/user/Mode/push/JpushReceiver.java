/*
 * Receives JPush broadcasts and branches on the intent action. A registration ID, a notification's
 * arrival and a notification being opened are only logged, while a custom message's text is passed
 * to PushMessageHandler. Exceptions thrown while reading the extras are caught and logged.
 */
package com.bralavio.user.Mode.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.bralavio.user.Utils.log.Logger;

public class JpushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // If the intent carries no extras, bundle is null and the getString or getInt calls throw;
        // the catch below logs the message so onReceive returns normally.
        try {
            Bundle bundle = intent.getExtras();
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                Logger.info("JpushReceiver","[JpushReceiver] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                handleTextMessage(context, bundle);
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Logger.info("JpushReceiver","[JpushReceiver] 接收到推送下来的通知");
                // getInt returns 0 when the extra is absent, so a logged ID of 0 means no ID was
                // sent.
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Logger.info("JpushReceiver","[JpushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Logger.info("JpushReceiver","[JpushReceiver] 用户点击打开了通知");
            }
        } catch (Exception e){
            Logger.info("JpushReceiver","e="+e.getMessage());
        }
    }


    private void handleTextMessage(Context context, Bundle bundle) {
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        Logger.info("JpushReceiver","onTextMessage:" + message);
        Logger.info("JpushReceiver","resId:" + JPushInterface.getRegistrationID(context));
        // TextUtils.isEmpty is true for both null and "", so only non-empty payloads reach
        // PushMessageHandler.
        if (!TextUtils.isEmpty(message)) {
            PushMessageHandler.handleMessage(context, message);
        }
    }
}
