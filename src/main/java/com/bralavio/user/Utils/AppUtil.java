package com.bralavio.user.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Request bodies and small app-state checks.
 */
public final class AppUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    private AppUtil() {
    }

    /** The map serialised as a JSON object, for an @Body parameter. */
    public static RequestBody toJsonBody(Map<String, ?> params) {
        return RequestBody.create(JSON, GSON.toJson(params));
    }

    /** True when the device has a connected network. */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when no access token is stored, i.e. nobody is logged in. */
    public static boolean isTokenEmpty() {
        return TextUtils.isEmpty(UserPrefs.getToken());
    }

    /** The installed version name (e.g. "1.2.3"), or null when it cannot be read. */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
