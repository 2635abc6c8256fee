package com.bralavio.user;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Activity.PBusinessActivity;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.CryptoUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Shared by the tests: the back-end stand-in's test hooks and records, waiting on the main thread,
 * signed-in parents and their children, screens, lists, dialogs and toasts.
 */
public final class TestSupport {
    /** The key the login screen encrypts the phone and the code with. */
    static final String LOGIN_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB";
    static final String PARENT_PHONE = "13800000001";
    private static final AtomicInteger SEQ = new AtomicInteger();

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

    /** Adds a record (JSON text) to a collection of the stand-in, parsed by the stand-in's own Gson; returns the record. */
    static Object seed(String coll, String json) {
        try {
            Class<?> parser = Class.forName("com.google.gson.JsonParser", true, ClassLoader.getSystemClassLoader());
            Object record = parser.getMethod("parseString", String.class).invoke(null, json);
            standin("add", coll, record);
            return record;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A collection of the stand-in as JSON text, read under its state's lock (no request changes it meanwhile). */
    static String collText(String coll) {
        return (String) standin("collText", coll);
    }

    /** Copies of the records of a stand-in collection whose field has this value (all of them when the value is null). */
    static List<JsonObject> records(String coll, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(collText(coll)).getAsJsonArray()) {
            if (value == null || value.equals(str(e.getAsJsonObject(), field))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The first of those records, or null. */
    static JsonObject record(String coll, String field, String value) {
        List<JsonObject> found = records(coll, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A field of a record as text; null when it is missing or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /**
     * Runs the main looper until the condition holds, its clock moving 50 ms a step (delayed posts
     * fire); replies from the io thread are posted to it.
     */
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
            main.idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper as idleUntil does for a while of real time, letting replies arrive. */
    static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        idleUntil(() -> System.currentTimeMillis() >= end, ms);
    }

    /** Runs the main looper as idleUntil does until the screen shows the text (at most 10 s). */
    static void idleUntilText(Activity screen, String text) {
        idleUntil(() -> texts(screen).contains(text), 10000);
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

    /** A phone number no other test uses. */
    static String newPhone() {
        return String.format("137%04d%04d", (int) ((System.nanoTime() / 1000) % 10000), SEQ.incrementAndGet() % 10000);
    }

    /**
     * Signs in as a new parent and returns the token. Also gives the JVM Android's default host
     * name check (the names in the certificate): the JVM's default refuses every name, and the
     * OSS SDK asks it for its endpoint.
     */
    static String freshParent() {
        javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(okhttp3.internal.tls.OkHostnameVerifier.INSTANCE);
        return signIn(newPhone());
    }

    /** Signs in the parent with this phone and adds it a child (grade 三年级); returns the child's vipId. */
    static String parentWithChild(String phone, String childName, String device) {
        signIn(phone);
        return addChild(childName, "三年级", device);
    }

    /** Adds a child through the app's own add-child call and makes it the current child; returns its vipId. */
    static String addChild(String name, String grade) {
        return addChild(name, grade, "");
    }

    static String addChild(String name, String grade, String derver) {
        return addChild(name, grade, derver, null);
    }

    /** book: a book sent with the child ({bookName, subject, grade}), or null. */
    static String addChild(String name, String grade, String derver, JsonObject book) {
        Map<String, Object> m = new HashMap<>();
        if (book != null) {
            JsonArray books = new JsonArray();
            books.add(book);
            m.put("bookList", books);
        }
        m.put("childName", name);
        m.put("parentName", "王芳");
        m.put("grade", grade);
        m.put("school", "实验小学");
        m.put("parentRole", "妈妈");
        m.put("sex", 1);
        m.put("derver", derver);
        m.put("type", 1);
        ApiResponse r = RetrofitClient.getInstance().getApiService()
                .addChild(UserPrefs.getToken(), AppUtil.toJsonBody(m)).blockingFirst();
        String vipId = r.getData().get("vipId").getAsString();
        UserPrefs.setVipId(vipId);
        return vipId;
    }

    /** The stand-in's user record for this token (a copy, read under the state's lock), or null. */
    static JsonObject userByToken(String token) {
        Object state = standinState();
        synchronized (state) {
            Object u = standin("userByToken", token);
            return u == null ? null : JsonParser.parseString(u.toString()).getAsJsonObject();
        }
    }

    /** The user id of the signed-in parent. */
    static String me() {
        return userByToken(UserPrefs.getToken()).get("userId").getAsString();
    }

    /** The date this many days back (ahead when negative), as yyyy-MM-dd. */
    static String day(int back) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -back);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** A second ago, as the stand-in writes times. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 1000));
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Grants what the screens ask for at start, so their permission requests don't stand in the queue of started screens. */
    static void grantAll() {
        grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
    }

    /** Starts a screen (created, started, resumed and shown) with this intent; a bare Intent is given the screen's class. */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until a screen of this class is started (other started intents are passed over) and returns its intent. */
    static Intent awaitScreen(Class<? extends Activity> cls, long timeoutMs) {
        final Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return found[0];
    }

    /** The next screen the activity (or the application) started, or null. */
    static Intent nextStarted(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next started screen, if any, without taking it. */
    static Intent peekScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Forgets the screens started so far. */
    static void clearStarted() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Home for the signed-in parent once it shows this current child (any child when null); nothing started yet. */
    static ActivityController<PBusinessActivity> home(String child) {
        grantAll();
        ActivityController<PBusinessActivity> home = Robolectric.buildActivity(PBusinessActivity.class).setup();
        TextView name = home.get().findViewById(R.id.child_name_top);
        idleUntil(() -> child == null ? name.getText().length() > 0 : child.equals(name.getText().toString()), 15000);
        idleFor(500);
        clearStarted();
        return home;
    }

    /** A tap on this entry of home (shown as home(child) waits for it), and the Intent of the screen it opens. */
    static Intent fromHome(String child, int entry, Class<? extends Activity> screen) {
        home(child).get().findViewById(entry).performClick();
        return awaitScreen(screen, 5000);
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

    /** The text of a screen's TextView. */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first view in v, v included, that the test accepts (depth first), or null. */
    static View find(View v, Predicate<View> test) {
        if (test.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), test);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The first shown TextView in v whose text contains the words, or null. */
    static TextView withText(View v, String words) {
        return (TextView) find(v, t -> t instanceof TextView && t.isShown() && ((TextView) t).getText().toString().contains(words));
    }

    /** Lays a list out (as a shown screen or popup would) and returns the view of one row. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The first row of a list in v (v itself or a list inside it, each laid out) that shows the text, or null. */
    static View rowWithText(View v, String text) {
        return find(v, r -> {
            if (r instanceof RecyclerView) {
                row((RecyclerView) r, 0);
            }
            return r.getParent() instanceof RecyclerView && withText(r, text) != null;
        });
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The texts of the views with this id in every dialog shown so far. */
    static String shownText(int id) {
        StringBuilder out = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.findViewById(id);
            if (v instanceof TextView) {
                out.append(((TextView) v).getText()).append('\n');
            }
        }
        return out.toString();
    }

    /** The visible texts of the latest dialog while it shows, else "". */
    static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        texts(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    static String lastToast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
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
