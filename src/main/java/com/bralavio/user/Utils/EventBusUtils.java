package com.bralavio.user.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Registration with the default EventBus; registering twice or unregistering an unknown
 * subscriber does nothing.
 */
public final class EventBusUtils {

    private EventBusUtils() {
    }

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
