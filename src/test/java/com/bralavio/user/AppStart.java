package com.bralavio.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

/**
 * The start command (README): the host's part of a start under Robolectric. Android has created
 * SSApplication; this launches MainActivity as the launcher would, then follows each screen the
 * app itself opens and prints its visible texts. {@code -Dstart.guide=seen} starts as a user who
 * has already been through the guide. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = AppProcessShadow.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        if ("seen".equals(System.getProperty("start.guide"))) {
            UserPrefs.setHasUseGuide(true);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        for (int i = 0; i < 6 && screen != null; i++) {
            Intent next = runFor(screen, 3000);
            show(screen);
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, next).setup().get();
        }
    }

    /**
     * Lets the main thread run (network replies arrive on it) until every reply has arrived and the
     * app has opened its next screen, or for a while when it opens none (at most 30 s in all);
     * returns the next screen opened, if any. Intents meant for the system (no component) are passed over.
     */
    private static Intent runFor(Activity screen, long millis) throws Exception {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        Field client = RetrofitClient.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        long start = System.currentTimeMillis();
        Intent next = null;
        int quiet = 0;
        for (long now = start; now < start + 30000 && (quiet < 2 || next == null && now < start + millis);
                now = System.currentTimeMillis()) {
            main.idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
            OkHttpClient http = (OkHttpClient) client.get(null);
            quiet = (http == null || http.dispatcher().runningCallsCount() == 0) && main.isIdle() ? quiet + 1 : 0;
            Intent i;
            while (next == null && (i = TestSupport.nextStarted(screen)) != null) {
                next = i.getComponent() != null ? i : null;
            }
        }
        return next;
    }

    private static void show(Activity screen) {
        StringBuilder out = new StringBuilder();
        out.append("== ").append(screen.getClass().getSimpleName()).append('\n');
        texts(screen.getWindow().getDecorView(), out);
        System.out.print(out);
    }

    private static void texts(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.append("  ").append(t.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }
}
