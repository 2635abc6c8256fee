package com.bralavio.user;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.CryptoUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the back-end stand-in's test hooks, waiting on the main thread, a signed-in user. */
public final class TestSupport {
    /** The key the login screen encrypts the phone and the code with. */
    static final String LOGIN_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB";
    static final String PARENT_PHONE = "13800000001";

    private TestSupport() {
    }

    /** The stand-in's state object (standin.State), reached through the system class loader that started it. */
    static Object standinState() {
        try {
            Class<?> server = Class.forName("standin.StandInServer", true, ClassLoader.getSystemClassLoader());
            server.getMethod("ensureStarted").invoke(null);
            return server.getMethod("state").invoke(null);
        } catch (Exception e) {
            throw new AssertionError("back-end stand-in not reachable", e);
        }
    }

    /** Calls a method of the stand-in's state by name (test hooks such as codeFor, seedServiceBought). */
    static Object standin(String name, Object... args) {
        Object state = standinState();
        for (Method m : state.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(state, args);
                } catch (Exception e) {
                    throw new AssertionError(name, e);
                }
            }
        }
        throw new AssertionError("no stand-in hook " + name);
    }

    /** Runs the main looper until the condition holds; replies from the io thread are posted to it. */
    static void idleUntil(BooleanSupplier cond, long timeoutMs) {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + timeoutMs;
        main.idle();
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out after " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            main.idle();
        }
    }

    /** Runs the main looper for a while of real time, letting replies arrive. */
    static void idleFor(long ms) {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            main.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        main.idle();
    }

    /**
     * Signs in as the parent with this phone through the app's own API calls (code, then login),
     * and stores the token and the first child as the login screen does. Returns the token.
     */
    static String signIn(String phone) {
        Map<String, Object> m = new HashMap<>();
        m.put("phone", CryptoUtils.encryptRsa(phone, LOGIN_KEY));
        m.put("type", 1);
        RetrofitClient.getInstance().getApiService().getVerificationCode(AppUtil.toJsonBody(m)).blockingFirst();
        Map<String, Object> login = new HashMap<>();
        login.put("phone", CryptoUtils.encryptRsa(phone, LOGIN_KEY));
        login.put("verificationCode", CryptoUtils.encryptRsa((String) standin("codeFor", phone), LOGIN_KEY));
        login.put("platform", "ANDROID");
        ApiResponse r = RetrofitClient.getInstance().getApiService().loginByPhone(AppUtil.toJsonBody(login)).blockingFirst();
        String token = r.getData().get("accessToken").getAsString();
        UserPrefs.setToken(token);
        UserPrefs.setUserMobile(phone);
        JsonObject info = RetrofitClient.getInstance().getApiService().getUserInfo(token).blockingFirst().getData();
        JsonArray children = info.getAsJsonArray("childList");
        if (children != null && children.size() > 0) {
            JsonObject first = children.get(0).getAsJsonObject();
            UserPrefs.setVipId(first.get("vipId").getAsString());
            UserPrefs.setChildId(first.get("qrCodeImg").getAsString());
        }
        return token;
    }

    /** The visible texts of a screen, one per line. */
    static String texts(Activity screen) {
        StringBuilder out = new StringBuilder();
        texts(screen.getWindow().getDecorView(), out);
        return out.toString();
    }

    static void texts(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.append(t.toString().trim()).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    /**
     * The app's storage paths keep the first test's external storage (they are set once per run),
     * while Robolectric gives each test a new one: point the external storage and the file
     * provider's roots back at the app's.
     */
    static void storageAsTheAppKeepsIt() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                new java.io.File(com.bralavio.user.Utils.StoragePaths.rootDir).getParentFile().toPath());
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
