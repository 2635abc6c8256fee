package com.bralavio.user.badge;

import android.app.Application;
import android.app.Notification;
import android.os.Build;

import com.bralavio.user.Utils.log.Logger;

/**
 * Picks the badge handler for the device maker and applies the count. The notification comes
 * back to be posted even when the launcher cannot show a badge.
 */
public class NotificationHelper {

    private BadgeHandler getBadgeHandler() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("xiaomi")) {
            return new XiaomiBadgeHandler();
        } else if (manufacturer.contains("meizu")) {
            return new MeizuBadgeHandler();
        } else if (manufacturer.contains("oppo")) {
            return new OppoBadgeHandler();
        } else if (manufacturer.contains("vivo")) {
            return new VivoBadgeHandler();
        }
        return new AospBadgeHandler();
    }

    public Notification applyBadge(Application application, Notification notification, int badgeCount) {
        try {
            return getBadgeHandler().applyBadge(application, notification, badgeCount);
        } catch (Exception e) {
            Logger.info("NotificationHelper", "applyBadge: " + e.getMessage());
            return notification;
        }
    }
}
