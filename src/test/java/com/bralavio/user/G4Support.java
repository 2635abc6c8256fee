package com.bralavio.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the points, messages, chat, call, location and lesson tests. */
final class G4Support {
    private G4Support() {
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** The next screen the activity (or the application) started, or null. */
    static Intent nextStarted(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static View find(View v, int id) {
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The shown text view whose text contains the words. */
    static TextView withText(View v, String words) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(words)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView f = withText(g.getChildAt(i), words);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Plays a view animation to its end, as the screen's drawing would (Robolectric draws no frames). */
    static void playOut(android.view.animation.Animation anim) {
        long t = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
        android.view.animation.Transformation out = new android.view.animation.Transformation();
        for (int i = 0; i < 20 && !anim.hasEnded(); i++) {
            anim.getTransformation(t, out);
            t += 1000;
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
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

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogTexts() {
        Dialog d = dialog();
        if (d == null || !d.isShowing()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        TestSupport.texts(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The records of a stand-in collection whose field has the value (copies). */
    @SuppressWarnings("unchecked")
    static List<JsonObject> records(String coll, String field, String value) {
        Object state = TestSupport.standinState();
        try {
            Method m = state.getClass().getMethod("collText", String.class);
            List<JsonObject> out = new ArrayList<>();
            for (com.google.gson.JsonElement e : new com.google.gson.JsonParser().parse((String) m.invoke(state, coll)).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (value == null || (o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString()))) {
                    out.add(o);
                }
            }
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
