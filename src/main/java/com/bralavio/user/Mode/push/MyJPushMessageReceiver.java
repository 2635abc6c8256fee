/*
 * Receives JPush's results for alias, tag, tag-check and mobile-number operations. Each of the
 * four callbacks logs the result, forwards it to the matching handler on the PushOperatorManager
 * singleton, and then calls the superclass. The manager therefore sees each result before the
 * SDK's default handling runs.
 */
package com.bralavio.user.Mode.push;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.bralavio.user.Utils.log.Logger;

public class MyJPushMessageReceiver extends JPushMessageReceiver {
    /**
     * The simple class name serves as the log tag in all four callbacks.
     */
    String tag = MyJPushMessageReceiver.class.getSimpleName();
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger.info(tag,"onAliasOperatorResult jPushMessage="+jPushMessage.toString());
        // The manager is fetched through getInstance on every callback, so results of every
        // operation type reach the same object.
        PushOperatorManager.getInstance().handleAliasResult(context, jPushMessage);
        // Calling super last keeps JPushMessageReceiver's own handling in place after the manager
        // has acted.
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger.info(tag,"onCheckTagOperatorResult jPushMessage="+jPushMessage.toString());
        // Tag-check results have their own handler, separate from handleTagResult used in
        // onTagOperatorResult.
        PushOperatorManager.getInstance().handleTagCheckResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger.info(tag,"onMobileNumberOperatorResult jPushMessage="+jPushMessage.toString());
        PushOperatorManager.getInstance().handleMobileNumberResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger.info(tag,"onTagOperatorResult jPushMessage="+jPushMessage.toString());
        PushOperatorManager.getInstance().handleTagResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }
}
