/*
 * Badge strategy with no implementation for this launcher: every call throws an exception naming
 * the brand, and the notification is never used.
 */
package com.bralavio.user.badge;

import android.app.Application;
import android.app.Notification;
import android.support.annotation.NonNull;

public class VivoBadgeHandler implements BadgeHandler {

    @Override
    public Notification applyBadge(@NonNull Application application, Notification notification, int badgeCount) throws Exception{
        throw new Exception("not support : vivo");
    }

}
