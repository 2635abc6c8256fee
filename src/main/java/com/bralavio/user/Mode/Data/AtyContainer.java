package com.bralavio.user.Mode.Data;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide stack of the open activities, so that every screen can be closed at once.
 */
public class AtyContainer {
    private static final AtyContainer instance = new AtyContainer();
    private final List<Activity> activityStack = new ArrayList<>();

    private AtyContainer() {
    }

    public static AtyContainer getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes every tracked activity and empties the stack.
     */
    public synchronized void finishAllActivity() {
        List<Activity> activities = new ArrayList<>(activityStack);
        activityStack.clear();
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
