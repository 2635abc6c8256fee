/*
 * Broadcast receiver that ignores the intent's contents and posts a BaseEvent tagged "no_net" to
 * the default EventBus for every broadcast it receives.
 */
package com.bralavio.user.Mode.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralavio.user.Mode.Data.BaseEvent;

import org.greenrobot.eventbus.EventBus;

public class NetWorkBroadCastReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context mContext, Intent intent) {
        EventBus.getDefault().post(new BaseEvent("no_net"));
    }
}
