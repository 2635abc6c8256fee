/*
 * Updates the launcher icon badge by broadcasting a badge-count intent. BadgeUtils supplies the
 * launcher activity's class name and first checks that some receiver listens for the broadcast.
 */
package com.bralavio.user.badge;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.support.annotation.NonNull;

public class AospBadgeHandler implements BadgeHandler {

    @Override
    public Notification applyBadge(@NonNull Application application, Notification notification, int badgeCount) throws Exception {
        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeIntent.putExtra("badge_count", badgeCount);
        badgeIntent.putExtra("badge_count_package_name", application.getPackageName());
        badgeIntent.putExtra("badge_count_class_name", BadgeUtils.getInstance().getLauncherClassName(application));
        // With no registered receiver this throws instead of broadcasting into nothing; on success
        // the notification is returned untouched.
        if (!BadgeUtils.getInstance().canResolveIntent(application, badgeIntent)) {
            throw new Exception("unable to resolve intent: " + badgeIntent.toString());
        } else {
            application.sendBroadcast(badgeIntent);
            return notification;
        }
    }
}
