package com.bralavio.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralavio.user.Utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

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

    /** Lets the main thread run for a while (network replies arrive on it); returns the next screen opened, if any. */
    private static Intent runFor(Activity screen, long millis) throws InterruptedException {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + millis;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            main.idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(screen).getNextStartedActivity();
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
