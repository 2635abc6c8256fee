package com.bralavio.user.Mode.push;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Mode.Data.MessageDetailData;
import com.bralavio.user.Mode.Data.PushBaseData;
import com.bralavio.user.Utils.CommonUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;

import org.greenrobot.eventbus.EventBus;
import com.bralavio.user.R;

public class PushMessageHandler {
    private static Gson gson = new Gson();

    /**
     * 通知消息，展示本地notification
     */
    private static void showMessageNotification(MessageDetailData messageDetailData, Context context) {
        //判断是否是当前会话窗口， 不是的话显示本地通知信息
        String topActivityName = CommonUtils.getTopActivityName(context);
        // No notification while the conversation screen is on top; the match is a substring of the
        // activity name.
        if (!TextUtils.isEmpty(topActivityName) && topActivityName.contains("PMessageDialog2Activity")) {
            return;
        }
        String msgContent;
        // Only TEXT and VOICE produce a notification; for other types the caller still posts its
        // events.
        if (messageDetailData.getType().equals("TEXT")) {
            msgContent = messageDetailData.getContent();
        } else if (messageDetailData.getType().equals("VOICE")) {
            msgContent = context.getString(com.bralavio.user.R.string.voice_push_message);
        } else {
            return;
        }
        showLocalNotification(context, msgContent);
    }

    //作业更新提醒
    private static void postHomeworkUpdateEvent(PushBaseData pushBaseData) {
        BaseEvent event = new BaseEvent("HOMEWORK_UPDATE_NOTICE");
        event.setObject(pushBaseData);
        EventBus.getDefault().post(event);
    }

    /**
     * 处理在线消息推送
     */
    private static void handleOnlineMessage(PushBaseData pushBaseData, Context context) {
        JsonElement element = pushBaseData.getData();
        if (element != null && element.isJsonObject()) {
            JsonObject jsonObject = element.getAsJsonObject();
            MessageDetailData messageDetailData = gson.fromJson(jsonObject, MessageDetailData.class);
            // 展示本地通知
            showMessageNotification(messageDetailData, context);

            BaseEvent event = new BaseEvent("ONLINE_MESSAGE");
            event.setObject(messageDetailData);
            //post 出去
            EventBus.getDefault().post(event);

            //更新未读数量
            if (pushBaseData.getBadge() > 0) {
                BaseEvent notificationMessageEvent = new BaseEvent("NOTIFICATION_MESSAGE");
                notificationMessageEvent.setNum(pushBaseData.getBadge());
                EventBus.getDefault().post(notificationMessageEvent);
            }
        }
    }

    /**
     * 处理手机通知消息推送
     */
    private static void handleNotificationContent(PushBaseData pushBaseData, Context context) {
        JsonElement element = pushBaseData.getData();
        if (element != null && element.isJsonObject()) {
            JsonObject jsonObject = element.getAsJsonObject();
            // Fallback for any unrecognised type: shown only when the data has a non-empty
            // "content".
            if (jsonObject != null && jsonObject.has("content")) {
                String content = jsonObject.get("content").getAsString();
                if (!TextUtils.isEmpty(content)) {
                    showLocalNotification(context, content);
                }

            }
        }
    }

    /**
     * VIP消息，展示本地通知， 保存vipId
     */
    public static void handleVipMessage(PushBaseData pushBaseData, Context context, String type){
        if (pushBaseData == null){
            return;
        }

        JsonElement element = pushBaseData.getData();
        if (element != null && element.isJsonObject()) {
            JsonObject jsonObject = element.getAsJsonObject();
            // Messages without vipId are ignored; the notification is shown before the vipId is
            // saved.
            if (jsonObject!=null && jsonObject.has("vipId")){
                String str = jsonObject.get("vipId").getAsString();
                String content = jsonObject.get("content").getAsString();
                showLocalNotification(context, content);
                UserPrefs.setVipId(str);
            }

        }
    }

    /**
     * handle system message
     */
    private static void handleSystemMessage(PushBaseData pushBaseData, Context context) {
        JsonElement element = pushBaseData.getData();
        if (element != null && element.isJsonObject()) {
            JsonObject jsonObject = element.getAsJsonObject();
            if (jsonObject != null && jsonObject.has("title")) {
                String title = jsonObject.get("title").getAsString();

                if (!TextUtils.isEmpty(title)) {
                    //更新系统消息未读数量
                    String sysMsgStr = UserPrefs.getStringByKey("sys_msg_num");
                    // A missing or unparsable stored count restarts at 0, so "4" becomes "5" and
                    // an unreadable value becomes "1".
                    int sysMsgNum = 0;
                    if (!TextUtils.isEmpty(sysMsgStr)) {
                        try {
                            sysMsgNum = Integer.parseInt(sysMsgStr);
                        } catch (NumberFormatException e) {
                            Logger.error("XGMsaageManager", "handleSysMessages e = " + e.getMessage());
                        }
                    }
                    sysMsgNum = sysMsgNum + 1;
                    // The count is stored as a string because it is read back with getStringByKey.
                    UserPrefs.putString("sys_msg_num", sysMsgNum + "");

                    // 展示本地通知
                    showLocalNotification(context, title);

                    // The event carries no payload.
                    BaseEvent event = new BaseEvent("SYSTEM_MESSAGE");
                    EventBus.getDefault().post(event);

                }
            }

        }
    }

    /**
     * 显示系统通知
     */
    public static void showLocalNotification(Context context, String msgContent) {
        // Every local notification uses the app name as its title; the push text is the body.
        String appName = context.getString(R.string.app_name);
        final JPushLocalNotification ln = new JPushLocalNotification();
        ln.setTitle(appName);
        ln.setContent(msgContent);
        JPushInterface.addLocalNotification(context,ln);
    }

    /**
     * 收到推送消息后的处理
     */
    public static void handleMessage(Context context, String data) {
        Logger.info("XGMsaageManager", "getMessage:" + data);
        // Gson returns null for empty input, which is skipped; malformed JSON throws and is caught
        // by JpushReceiver.
        PushBaseData pushBaseData = gson.fromJson(data, PushBaseData.class);
        if (pushBaseData != null) {
            String type = pushBaseData.getType();
            // Dispatch on type; anything unmatched falls through to handleNotificationContent.
            if ("ONLINE_MESSAGE".equals(type)) {
                handleOnlineMessage(pushBaseData, context);
            } else if ("SYSTEM_MESSAGE".equals(type)) {
                handleSystemMessage(pushBaseData, context);
            } else if ("WEEKLY_GROWTH_REPORT_NOTICE".contains(type)||"MONTHLY_GROWTH_REPORT_NOTICE".contains(type)) {
                handleVipMessage(pushBaseData,context, type);
            } else if ("HOMEWORK_UPDATE_NOTICE".equals(type)) {
                postHomeworkUpdateEvent(pushBaseData);
            } else {
                handleNotificationContent(pushBaseData, context);
            }
        }
    }
}
