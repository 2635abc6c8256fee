package com.bralavio.user;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.UserPrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.app.Application;
import android.support.v7.widget.RecyclerView;

import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** For ChildrenTest and FamilyAndDeviceTest: a parent of their own with children of their own. */
final class G2Support {
    private static final AtomicInteger SEQ = new AtomicInteger();

    private G2Support() {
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
        return TestSupport.signIn(newPhone());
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

    /** The child's record as the stand-in stores it (null when gone). */
    static JsonObject stored(String vipId) {
        Object o = TestSupport.standin("find", "children", "vipId", vipId);
        return o == null ? null : JsonParser.parseString(o.toString()).getAsJsonObject();
    }

    /** A collection of the stand-in, as stored. */
    static JsonArray storedAll(String coll) {
        return JsonParser.parseString((String) TestSupport.standin("collText", coll)).getAsJsonArray();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Lays a list out (as a shown screen or popup would) and returns the view of one row. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The row whose TextView with this id shows this text. */
    static View rowWithText(RecyclerView list, int textId, String text) {
        row(list, 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = row(list, i);
            TextView t = v == null ? null : (TextView) v.findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String lastToast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }
}
