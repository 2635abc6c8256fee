/*
 * Static helpers that keep no state except the time of the last tap. Validation helpers match
 * whole strings with regular expressions, and device helpers query TelephonyManager,
 * Settings.Secure and ActivityManager, falling back to "" or false on errors. The EaseMob helpers
 * call EMClient asynchronously and only log the outcome, so callers learn nothing about success.
 * downloadPic copies from the network on its own thread and posts the media-scanner broadcast and
 * toast back to the main looper; openMessageActivity reads the current child from SSApplication
 * and passes its fields as extras.
 */
package com.bralavio.user.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bralavio.user.Parent.Activity.PMessageDialog2Activity;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.log.Logger;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Input checks, device and app state, the EaseMob (环信) chat login, and small actions shared by
 * several screens.
 */
public final class CommonUtils {
    private static final String TAG = "CommonUtils";
    /**
     * Taps closer together than this many milliseconds count as repeats.
     */
    private static final long FAST_CLICK_MS = 1000;
    /**
     * elapsedRealtime of the previous call; 0 means no tap yet, so the first call is never fast.
     * It is shared by every caller, so a tap on one button counts against the next tap on any
     * other.
     */
    private static long lastClickTime;

    private CommonUtils() {
    }

    /** An 11-digit mainland mobile number: 1, then 3-9, then nine digits. */
    public static boolean isPhoneNumber(String phone) {
        // String.matches needs the whole string to fit, so a number with a country prefix, spaces
        // or dashes fails.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** A password of 6 to 16 letters and digits. */
    public static boolean isPasswordValid(String password) {
        // Only ASCII letters and digits pass; symbols, spaces and non-Latin letters fail.
        return password != null && password.matches("[A-Za-z0-9]{6,16}");
    }

    /** "13812345678" → "138****5678"; other text is returned unchanged, null as "". */
    public static String maskPhone(String phone) {
        if (phone == null) {
            return "";
        }
        // Keeps the first three and last four characters of any 11-character string, digits or
        // not.
        if (phone.length() == 11) {
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        return phone;
    }

    /** True for a second tap within one second of the last one. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Taps at 5000 and 5600 ms give 600 < 1000, so fast; a third at 6700 ms gives 1100, not
        // fast. The time is updated on fast taps too, so rapid tapping keeps extending the window.
        boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_MS;
        lastClickTime = now;
        return fast;
    }

    /** The device id for request headers: the IMEI when readable, else ANDROID_ID; never null. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getDeviceId can throw SecurityException when the phone permission is missing;
                // that path falls through to ANDROID_ID.
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            id = null;
        }
        if (TextUtils.isEmpty(id)) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                id = null;
            }
        }
        // Returns "" rather than null when both sources fail.
        return id == null ? "" : id;
    }

    /** Class name of the activity on top of this app's task, or "" when unknown. */
    @SuppressWarnings("deprecation")
    public static String getTopActivityName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The first entry is the most recent task; on newer platforms the list is limited to
            // the caller's own tasks.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                return tasks.get(0).topActivity.getClassName();
            }
        } catch (Exception e) {
            Logger.e(TAG, "getTopActivityName: " + e);
        }
        return "";
    }

    /** True when an activity of the given class is in one of this app's tasks. */
    @SuppressWarnings("deprecation")
    public static boolean isActivityRunning(Context context, String activityClassName) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Looks through up to 100 tasks.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
            if (tasks != null) {
                for (ActivityManager.RunningTaskInfo task : tasks) {
                    // Matches either the top or the root activity of a task; an activity in the
                    // middle of a task's stack is not found.
                    if ((task.topActivity != null && activityClassName.equals(task.topActivity.getClassName()))
                            || (task.baseActivity != null && activityClassName.equals(task.baseActivity.getClassName()))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "isActivityRunning: " + e);
        }
        return false;
    }

    /** True when this app's process is the foreground one. */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the process named exactly like the package is checked, so a separately named
        // process of the app is not considered.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (context.getPackageName().equals(process.processName)) {
                // Only IMPORTANCE_FOREGROUND counts; a process that is merely visible reports
                // false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** Logs in to the EaseMob chat service with the stored chat name; an empty name does nothing. */
    public static void loginEaseMob(final String easemobName) {
        if (TextUtils.isEmpty(easemobName)) {
            return;
        }
        // The chat name is passed as both user name and password; the callbacks only log, so
        // nothing retries a failed login.
        EMClient.getInstance().login(easemobName, easemobName, new EMCallBack() {
            @Override
            public void onSuccess() {
                Logger.i(TAG, "EaseMob login ok: " + easemobName);
            }

            @Override
            public void onError(int code, String error) {
                Logger.e(TAG, "EaseMob login failed (" + code + "): " + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /** Logs out of the EaseMob chat service. */
    public static void logoutEaseMob() {
        // The true argument is the SDK's unbind-token flag, passed along with the logout.
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                Logger.i(TAG, "EaseMob logout ok");
            }

            @Override
            public void onError(int code, String error) {
                Logger.e(TAG, "EaseMob logout failed (" + code + "): " + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * Downloads the image on a background thread into StoragePaths.rootDir/pictures/, tells the
     * media scanner about it and reports the result with a toast.
     */
    public static void downloadPic(final String imageUrl, final Activity activity) {
        if (TextUtils.isEmpty(imageUrl) || activity == null) {
            return;
        }
        // The application context is kept for the worker thread so the activity itself is not held
        // while the download runs.
        final Context app = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Takes the last path segment and drops any query: ".../photo.png?x=1" becomes
                // "photo.png"; a segment without a dot, such as ".../get", becomes the current
                // milliseconds plus ".jpg".
                String name = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
                int q = name.indexOf('?');
                if (q >= 0) {
                    name = name.substring(0, q);
                }
                if (name.isEmpty() || !name.contains(".")) {
                    name = System.currentTimeMillis() + ".jpg";
                }
                // rootDir is joined by plain concatenation, so it has to end with a separator; a
                // file with the same name is overwritten.
                final File file = new File(StoragePaths.rootDir + "pictures/", name);
                boolean ok = false;
                HttpURLConnection conn = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    file.getParentFile().mkdirs();
                    conn = (HttpURLConnection) new URL(imageUrl).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    in = conn.getInputStream();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    // Set only after the whole stream is copied, so an interrupted transfer counts
                    // as failed.
                    ok = true;
                } catch (Exception e) {
                    Logger.e(TAG, "downloadPic " + imageUrl + ": " + e);
                    // A partial file is removed so a failed download leaves nothing behind.
                    file.delete();
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (Exception ignore) {
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final boolean saved = ok;
                // The toast and broadcast are posted to the main looper, since this code runs on
                // the download thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the
                            // new file so gallery apps can list it.
                            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                            ToastUtils.showToast(app, "图片已保存到" + file.getAbsolutePath());
                        } else {
                            ToastUtils.showToast(app, "图片保存失败");
                        }
                    }
                });
            }
        }, "downloadPic").start();
    }

    /** Opens the chat with the current child. Without a current child nothing opens. */
    public static void openMessageActivity(Activity activity) {
        PChildInfo child = SSApplication.getCurrentChild();
        if (child == null) {
            Logger.e(TAG, "openMessageActivity: no current child");
            return;
        }
        // The extra keys are plain strings, so changing one here alone would silently drop that
        // value on the receiving side.
        Intent intent = new Intent(activity, PMessageDialog2Activity.class);
        intent.putExtra("easemobName", child.getEasemobName());
        intent.putExtra("childUserId", child.getVipId());
        intent.putExtra("childName", child.getChildName());
        intent.putExtra("imgUrl", child.getImgUrl());
        intent.putExtra("derver", child.getDerver());
        // Request code 0 routes the chat's result back to this activity's onActivityResult.
        activity.startActivityForResult(intent, 0);
    }
}
