/*
 * Handles incoming EaseMob messages by reading a JSON push attribute from each one and parsing it
 * into PushBaseData. Location payloads are forwarded as a LOCATION_URL event on the default
 * EventBus. Other push types are dropped, and the command, receipt, recall and change callbacks do
 * nothing beyond building a local string.
 */
package com.bralavio.user.easemob;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Mode.Data.LocationUrlData;
import com.bralavio.user.Mode.Data.PushBaseData;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class EaseMobMessageListener implements EMMessageListener {

    private Gson gson = new Gson();

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        //收到消息
        String msg = "onMessageReceived: messages = " + messages;
        // A null or empty batch does nothing.
        if(messages != null && messages.size() >0){
            for (EMMessage message : messages) {
                // Messages without a push attribute default to the empty string and are skipped.
                String push = message.getStringAttribute("push", "");
                     msg = "onMessageReceived: push = " + push;
                if(!TextUtils.isEmpty(push)){
                    PushBaseData pushBaseData = gson.fromJson(push, PushBaseData.class);
                    // A missing time is filled with the current time, formatted by DateUtils.
                    if(TextUtils.isEmpty(pushBaseData.getTime())){
                        pushBaseData.setTime(DateUtils.formatTime(System.currentTimeMillis()));
                    }
                    // Only pushes typed LOCATION_DATA are acted on, and their data element must be
                    // a JSON object before it is converted into LocationUrlData.
                    if ("LOCATION_DATA".equals(pushBaseData.getType())){
                      JsonElement  jsonElement = pushBaseData.getData();
                      Logger.log("EaseMoboMessageListener", "PushBaseData: jsonElement = " + jsonElement);
                      if(jsonElement != null && jsonElement.isJsonObject()){
                          LocationUrlData locationUrlData = gson.fromJson(jsonElement, LocationUrlData.class);
                          if(locationUrlData != null){
                              // Subscribers receive the parsed LocationUrlData as the event's
                              // object under the LOCATION_URL tag.
                              BaseEvent baseEvent = new BaseEvent("LOCATION_URL");
                              baseEvent.setObject(locationUrlData);
                              EventBus.getDefault().post(baseEvent);
                          }

                      }
                    }
                }
            }
        }

    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        //收到透传消息
        String msg = "onCmdMessageReceived: messages = " + messages;
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
        //收到已读回执
    }

    @Override
    public void onMessageDelivered(List<EMMessage> message) {
        //收到已送达回执
    }
    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
        //消息被撤回
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
        //消息状态变动
    }
}
