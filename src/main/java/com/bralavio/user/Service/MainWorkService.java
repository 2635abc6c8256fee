/*
 * Runs as a foreground service and posts a numbered badge notification whenever a
 * NOTIFICATION_MESSAGE event arrives on the EventBus. onStartCommand reads the starting count from
 * the intent and puts the service in the foreground. On Android 8.0 and later it does so through a
 * notification channel, and before that with an empty notification. onCreate registers with
 * EventBus and onDestroy unregisters, so onBusEvent runs only between them. Each matching event
 * overwrites notificationCount and calls sendNotification, which reads that field. Binding is not
 * supported.
 */
package com.bralavio.user.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.badge.NotificationHelper;
import com.bralavio.user.Utils.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import com.bralavio.user.R;

public class MainWorkService extends Service {
    /**
     * Badge count written by onStartCommand and onBusEvent and read by sendNotification; it holds
     * the last value written, not a running total.
     */
    private int notificationCount;
    private NotificationHelper notificationHelper;

    private String TAG;

    public MainWorkService() {
        TAG = "MainWorkService";
        notificationHelper = new NotificationHelper();
    }

    /**
     * 判断是8.0以下，就启动一个空的前台Service
     */
    private void startForegroundCompat() {
        // Uses the same foreground id 1 as createChannelNotification; the notification has no
        // title, text or icon set.
        startForeground(1, new Notification.Builder(this).build());
    }

    /**
     * 判断8.0时，需创建一个NotificationChannel，也是一条空的通知。
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel createChannelNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String name = getString(R.string.app_name);
        String description = getString(R.string.work_service_running);
        // The channel id must match setChannelId below and the id sendNotification reads back
        // through getId(). Creating a channel whose id already exists does not add a second
        // channel.
        NotificationChannel nChannel = new NotificationChannel("my_channel_01",
                name, NotificationManager.IMPORTANCE_HIGH);
        nChannel.setDescription(description);
        nChannel.enableLights(true);
        nChannel.setLightColor(Color.RED);
        nChannel.enableVibration(true);
        // Android reads the array as alternating off and on durations in milliseconds, starting
        // with the delay before the first vibration.
        nChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        nm.createNotificationChannel(nChannel);
        // Every call also starts the service in the foreground with id 1. Because sendNotification
        // calls this method, each badge post refreshes the foreground notification too.
        startForeground(1, new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.work_service_running))
                .setSmallIcon(R.drawable.notification_small_icon)
                .setChannelId("my_channel_01")
                .build());
        return nChannel;
    }

    /**
     * Posts the badge notification for the current notificationCount, and a null
     * NotificationManager ends the call silently. Before 8.0 channelId stays null, which
     * NotificationCompat.Builder accepts on those versions.
     */
    private void sendNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if(notificationManager == null){
            return;
        }
        String channelId = null;
        // 8.0 以上需要特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = createChannelNotification();
            notificationManager.createNotificationChannel(channel);
            channelId = channel.getId();
        }
        // Any exception from building or posting is printed and swallowed, so a failure here never
        // reaches the EventBus caller.
        try {

            Notification notification =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(getApplicationInfo().icon)
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle(getString(R.string.work_service_message_title))
                            .setContentText("content num: " + notificationCount)
                            .setTicker("ticker")
                            .setAutoCancel(true)
                            .setNumber(notificationCount)
                            .build();
            // The fixed id 32154 makes each post replace the previous one instead of stacking.
            // applyBadge receives the count, and the notification it returns is the one posted.
            notificationManager.notify(32154, notificationHelper.applyBadge(getApplication(), notification, notificationCount));
            Logger.info(TAG, "send notification " + notificationCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onBusEvent receives the NOTIFICATION_MESSAGE events only while registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service can only be started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(BaseEvent object) {
        Logger.info(TAG, "onBusEvent: object = " + object);
        // Null events and events with any other name are ignored. For example, an event named
        // NOTIFICATION_MESSAGE with num 5 sets the count to 5 and posts a notification showing 5.
        if (object != null) {
            if ("NOTIFICATION_MESSAGE".equals(object.getName())) {
                notificationCount = object.getNum();
                sendNotification();
            }
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent keeps the previous count, and an intent without the extra sets it to 0.
        if (intent != null) {
            notificationCount = intent.getIntExtra("intent_nutifation_number",0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannelNotification();
        } else {
            startForegroundCompat();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
