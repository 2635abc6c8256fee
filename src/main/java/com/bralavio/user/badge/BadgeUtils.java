/*
 * Lazily created shared helper that answers package-manager questions for badge handlers: whether
 * a broadcast has receivers, and which class the launcher starts.
 */
package com.bralavio.user.badge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class BadgeUtils {

    private static BadgeUtils instance;

    /**
     * Creates the instance on the first call, and later calls return that same object.
     */
    public static BadgeUtils getInstance() {
        if (null == instance) {
            instance = new BadgeUtils();
        }
        return instance;
    }

    public boolean canResolveIntent(Context context, Intent intent) { // 检测是否有接收该广播的组件
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        // A null list and an empty list both mean there is no receiver, so the result is false.
        return resolveInfos != null && resolveInfos.size() > 0;
    }

    public String getLauncherClassName(Context context) { // 获取 启动类名
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        return launchIntent.getComponent().getClassName();
    }

}
