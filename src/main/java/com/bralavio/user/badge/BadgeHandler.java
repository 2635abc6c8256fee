/*
 * Per-launcher badge strategy that returns the notification to post with the count applied, or
 * throws when it cannot.
 */
package com.bralavio.user.badge;

import android.app.Application;
import android.app.Notification;
import android.support.annotation.NonNull;

public interface BadgeHandler {

    public Notification applyBadge(@NonNull Application application, Notification notification, int badgeCount) throws Exception;
}
