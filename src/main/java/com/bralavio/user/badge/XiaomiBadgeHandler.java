/*
 * Sets the badge count on the notification itself by reflection, through the setMessageCount
 * method of its extraNotification object.
 */
package com.bralavio.user.badge;

import android.app.Application;
import android.app.Notification;
import android.support.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class XiaomiBadgeHandler implements BadgeHandler {

    @Override
    public Notification applyBadge(@NonNull Application application, Notification notification, int badgeCount) throws Exception {

        // The count travels inside the notification, so without one there is nothing to set it on.
        if (null == notification) {
            throw new Exception("Xiaomi phones must send notification");
        }

        // A missing field or method raises a reflection error, which reaches the caller as the
        // thrown Exception.
        Field field = notification.getClass().getDeclaredField("extraNotification");
        Object extraNotification = field.get(notification);
        Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
        method.invoke(extraNotification, badgeCount);

        return notification;
    }

}
