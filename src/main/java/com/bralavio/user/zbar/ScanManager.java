package com.bralavio.user.zbar;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.bralavio.user.Parent.Activity.TalkActivity;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.log.Logger;

/**
 * Incoming voice-call notice. While the screen is off or locked, or the app is in the
 * background, an incoming call is announced by a notification that opens the talk screen; the
 * talk screen takes the notice down once it shows the call, and a hang-up releases it.
 */
public class ScanManager {
    private static final String TAG = "ScanManager";
    private static final String CHANNEL_ID = "incoming_call";
    private static final int NOTIFICATION_ID = 32155;

    private ScanManager() {
    }

    private static class SingletonHolder {
        public static ScanManager instance = new ScanManager();
    }

    public static ScanManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * True while the screen is on and unlocked, so a screen opened now is seen at once.
     */
    public static boolean isScanRunning(Context ctx) {
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        if (pm == null || !pm.isInteractive()) {
            return false;
        }
        KeyguardManager km = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
        return km == null || !km.isKeyguardLocked();
    }

    /**
     * Takes down the notice of an earlier call before a new call is handled.
     */
    public static void stopScan(Context ctx) {
        getInstance().cancel(ctx);
    }

    /**
     * Shows the incoming-call notification; touching it opens the talk screen for the caller.
     */
    public void showIncomingCall(String title, String name, String photoUrl, String fromUserId) {
        Context context = SSApplication.getInstance();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Intent callIntent = new Intent(context, TalkActivity.class);
        callIntent.putExtra("type", 3);
        callIntent.putExtra("mChildUserId", fromUserId);
        callIntent.putExtra("mChildName", name == null ? "" : name);
        callIntent.putExtra("mChildImgUrl", photoUrl == null ? "" : photoUrl);
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, callIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "来电提醒",
                    NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Notification notification = builder
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText("点击接听")
                .setCategory(Notification.CATEGORY_CALL)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, true)
                .build();
        nm.notify(NOTIFICATION_ID, notification);
        Logger.info(TAG, "showIncomingCall: from = " + fromUserId);
    }

    /**
     * The talk screen now shows the call, so the notice is no longer needed.
     */
    public void stop() {
        cancel(SSApplication.getInstance());
    }

    /**
     * The call has ended: the notice is taken down.
     */
    public void release() {
        cancel(SSApplication.getInstance());
    }

    private void cancel(Context ctx) {
        if (ctx == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTIFICATION_ID);
        }
    }
}
